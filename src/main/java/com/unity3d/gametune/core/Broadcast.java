package com.unity3d.gametune.core;

/** Web app API for broadcasts; it exposes no methods yet. */
public class Broadcast {
}
