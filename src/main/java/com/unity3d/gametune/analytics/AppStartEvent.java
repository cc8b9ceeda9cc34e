/*
 * Holder for the project id passed to the app-start listener callback.
 */
package com.unity3d.gametune.analytics;

public class AppStartEvent {
    private String _unityProjectId;

    public AppStartEvent(String unityProjectId) {
        _unityProjectId = unityProjectId;
    }

    public String getUnityProjectId() {
        return _unityProjectId;
    }
}
