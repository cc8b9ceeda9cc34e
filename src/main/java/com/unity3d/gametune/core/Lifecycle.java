package com.unity3d.gametune.core;

/** Web app API for lifecycle; it exposes no methods yet. */
public class Lifecycle {
}
