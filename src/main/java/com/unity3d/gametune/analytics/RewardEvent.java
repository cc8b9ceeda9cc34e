/*
 * Value object for a reward event: project id, reward name and a map of attributes. The map is
 * kept and returned by reference, so a change made by either holder is visible to the other.
 */
package com.unity3d.gametune.analytics;

import java.util.Map;

public class RewardEvent {
    private String _unityProjectId;
    private String _name;
    private Map<String, Object> _attributes;

    public RewardEvent(String unityProjectId, String name, Map<String, Object> attributes) {
        _unityProjectId = unityProjectId;
        _name = name;
        _attributes = attributes;
    }

    public String getUnityProjectId() {
        return _unityProjectId;
    }

    public String getName() {
        return _name;
    }

    public Map<String, Object> getAttributes() {
        return _attributes;
    }
}
