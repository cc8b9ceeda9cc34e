package com.unity3d.gametune.core;

/** Web app API for connectivity; it exposes no methods yet. */
public class Connectivity {
}
