/*
 * Sent across the bridge by name and parsed back with valueOf.
 */
package com.unity3d.gametune.webview.bridge;

/**
 * Outcome of a call between native code and the web app.
 */
public enum CallbackStatus {
    OK,
    ERROR
}
