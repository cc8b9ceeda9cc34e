package com.unity3d.gametune.core;

/** Web app API for storage; it exposes no methods yet. */
public class Storage {
}
