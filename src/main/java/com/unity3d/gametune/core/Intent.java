package com.unity3d.gametune.core;

/** Web app API for intents; it exposes no methods yet. */
public class Intent {
}
