/*
 * Creates files/gametune under the app's files directory and records files/gametune/webapp.html in
 * SdkProperties as the cache path.
 */
package com.unity3d.gametune.device;

import android.content.Context;

import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.properties.SdkProperties;

import java.io.File;

public class StorageManager {

    /**
     * Prepares the SDK's own directory under the app's files dir, where the web app is cached.
     */
    public static void init(Context context) {
        File directory = new File(context.getFilesDir(), "gametune");
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            DeviceLog.error("Unity GameTune could not create " + directory);
        }
        SdkProperties.setLocalWebViewFilePath(new File(directory, "webapp.html").getPath());
    }
}
