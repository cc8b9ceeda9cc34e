package com.unity3d.gametune.log;

/**
 * Holds the device method name for log delivery and the shared UnityGameTune log tag.
 */
public class DeviceLogLevel {

    private static final String LOG_TAG = "UnityGameTune";

    private String _receivingMethodName = null;

    /**
     * @param receivingMethodName Name of the mobile device method that will receive the log message.
     */
    public DeviceLogLevel(String receivingMethodName) {
        _receivingMethodName = receivingMethodName;
    }

    public String getLogTag() {
        return LOG_TAG;
    }

    public String getReceivingMethodName() {
        return _receivingMethodName;
    }
}
