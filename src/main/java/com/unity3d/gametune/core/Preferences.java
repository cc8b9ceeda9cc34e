package com.unity3d.gametune.core;

/** Web app API for preferences; it exposes no methods yet. */
public class Preferences {
}
