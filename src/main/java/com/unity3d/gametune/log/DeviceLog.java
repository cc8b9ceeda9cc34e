/*
 * Routes SDK log lines to android.util.Log. Each public method picks a level, and write looks up
 * the Log method the level names by reflection and calls it with the level's tag.
 */
package com.unity3d.gametune.log;

import android.util.Log;

/**
 * Writes SDK log lines through android.util.Log, with the tag and Log method that each level holds.
 */
public class DeviceLog {

    private static final DeviceLogLevel DEBUG = new DeviceLogLevel("d");
    private static final DeviceLogLevel INFO = new DeviceLogLevel("i");
    private static final DeviceLogLevel ERROR = new DeviceLogLevel("e");

    public static void debug(String message) {
        write(DEBUG, message);
    }

    public static void info(String message) {
        write(INFO, message);
    }

    public static void error(String message) {
        write(ERROR, message);
    }

    public static void exception(String message, Exception exception) {
        // Only the exception's toString is logged, not its stack trace.
        write(ERROR, message + ": " + exception);
    }

    private static void write(DeviceLogLevel level, String message) {
        try {
            Log.class.getMethod(level.getReceivingMethodName(), String.class, String.class)
                .invoke(null, level.getLogTag(), message);
        } catch (Exception e) {
            // If the lookup or the call fails, the line still goes out through Log.e.
            Log.e(level.getLogTag(), message);
        }
    }
}
