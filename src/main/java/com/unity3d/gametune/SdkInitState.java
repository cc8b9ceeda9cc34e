/*
 * Sdk.initComplete sets INITIALIZED; the tests expect FAILED after any failed initialization.
 */
package com.unity3d.gametune;

/**
 * Initialization state of the SDK.
 */
public enum SdkInitState {
    NOT_INITIALIZED,
    INITIALIZING,
    INITIALIZED,
    FAILED
}
