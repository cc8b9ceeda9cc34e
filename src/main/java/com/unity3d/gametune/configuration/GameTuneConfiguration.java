/*
 * Supplies the list of classes for the web-app API and performs native setup early in
 * initialization. InitializeThread calls initState, and a false result there stops initialization.
 */
package com.unity3d.gametune.configuration;

import com.unity3d.gametune.analytics.Analytics;
import com.unity3d.gametune.core.Broadcast;
import com.unity3d.gametune.core.Connectivity;
import com.unity3d.gametune.core.DeviceInfo;
import com.unity3d.gametune.core.Intent;
import com.unity3d.gametune.core.Lifecycle;
import com.unity3d.gametune.core.Preferences;
import com.unity3d.gametune.core.Request;
import com.unity3d.gametune.core.Sdk;
import com.unity3d.gametune.core.Storage;
import com.unity3d.gametune.device.AdvertisingId;
import com.unity3d.gametune.device.StorageManager;
import com.unity3d.gametune.properties.ClientProperties;

public class GameTuneConfiguration {

    /**
     * Builds a fresh array on each call, so callers may change it without affecting later results.
     */
    public Class[] getWebAppApiClassList() {
        return new Class[]{
            Broadcast.class,
            Connectivity.class,
            DeviceInfo.class,
            Storage.class,
            Sdk.class,
            Request.class,
            Intent.class,
            Lifecycle.class,
            Preferences.class,
            Analytics.class
        };
    }

    /**
     * Both managers are initialized with the application context from ClientProperties. The result
     * is always true, so InitializeThread always goes on to the cache step.
     */
    public boolean initState() {
        StorageManager.init(ClientProperties.getApplicationContext());
        AdvertisingId.init(ClientProperties.getApplicationContext());

        return true;
    }
}
