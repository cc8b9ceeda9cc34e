/*
 * Checks the INTERNET permission through the application context stored in ClientProperties,
 * logging an error and returning false when the permission is missing.
 */
package com.unity3d.gametune.configuration;

import android.Manifest;
import android.content.pm.PackageManager;

import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.properties.ClientProperties;

public class EnvironmentCheck {

    /**
     * @return true when the app may reach the network, which the config and web app downloads need
     */
    public static boolean isEnvironmentOk() {
        // This needs the context in ClientProperties to be set first.
        if (ClientProperties.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            DeviceLog.error("Unity GameTune needs the permission " + Manifest.permission.INTERNET);
            return false;
        }
        return true;
    }
}
