/*
 * A single-method interface, so a lambda can supply the attribute map.
 */
package com.unity3d.gametune;

import java.util.Map;

/**
 * Polled for the current user attributes before each ask, reward and use call.
 */
public interface IUnityGameTuneUserAttributesProvider {
    Map<String, Object> getUserAttributes();
}
