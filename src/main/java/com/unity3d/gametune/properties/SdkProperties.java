/*
 * Process-wide static state of the SDK: the init state, the values Sdk.loadComplete forwards to
 * the web app, the config URL, and the web app cache path that StorageManager.init sets.
 */
package com.unity3d.gametune.properties;

import com.unity3d.gametune.BuildConfig;
import com.unity3d.gametune.SdkInitState;

/**
 * State and settings of the SDK itself.
 */
public class SdkProperties {
    /**
     * Volatile because Sdk.initComplete writes it on the WebView bridge thread while other threads
     * read it.
     */
    private static volatile SdkInitState _initState = SdkInitState.NOT_INITIALIZED;
    private static long _initializationTime;
    private static boolean _debugMode;
    private static boolean _testMode;
    // A placeholder host: the host app or its tests point this at their config server.
    private static String _configUrl = "https://webapp-config.invalid/" + BuildConfig.WEBVIEW_BRANCH + "/config.json";
    /**
     * Null until StorageManager.init sets it to the path of the cached webapp.html.
     */
    private static String _localWebViewFilePath;

    public static SdkInitState getInitState() {
        return _initState;
    }

    public static void setInitState(SdkInitState initState) {
        // The tests reset this to NOT_INITIALIZED before each further initialize.
        _initState = initState;
    }

    public static long getInitializationTime() {
        return _initializationTime;
    }

    public static void setInitializationTime(long initializationTime) {
        _initializationTime = initializationTime;
    }

    public static boolean getDebugMode() {
        return _debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        _debugMode = debugMode;
    }

    public static boolean getTestMode() {
        return _testMode;
    }

    public static void setTestMode(boolean testMode) {
        _testMode = testMode;
    }

    public static String getConfigUrl() {
        return _configUrl;
    }

    public static void setConfigUrl(String configUrl) {
        // The tests and ExampleRun point this at their local config server before initializing.
        _configUrl = configUrl;
    }

    public static String getLocalWebViewFilePath() {
        return _localWebViewFilePath;
    }

    public static void setLocalWebViewFilePath(String localWebViewFilePath) {
        _localWebViewFilePath = localWebViewFilePath;
    }
}
