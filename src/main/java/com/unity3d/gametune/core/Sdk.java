/*
 * Holds the two calls the web app makes while starting. loadComplete answers with the values
 * initialize stored and then releases the wait in WebViewApp.create. initComplete marks the SDK
 * INITIALIZED, resolves UnityGameTune's queues and answers with no values.
 */
package com.unity3d.gametune.core;

import com.unity3d.gametune.BuildConfig;
import com.unity3d.gametune.SdkInitState;
import com.unity3d.gametune.UnityGameTune;
import com.unity3d.gametune.properties.ClientProperties;
import com.unity3d.gametune.properties.SdkProperties;
import com.unity3d.gametune.webview.WebViewApp;
import com.unity3d.gametune.webview.bridge.WebViewCallback;
import com.unity3d.gametune.webview.bridge.WebViewExposed;

/**
 * The web app's start: it reports itself loaded, receives what initialize stored, then reports itself ready.
 */
public class Sdk {

    @WebViewExposed
    public static void loadComplete(WebViewCallback callback) {
        // The web app reads these by position: the test checks project id, user id, consent and
        // test mode at indexes 0 to 3.
        callback.invoke(
            ClientProperties.getProjectId(),
            ClientProperties.getUserId(),
            ClientProperties.getPrivacyConsent(),
            SdkProperties.getTestMode(),
            SdkProperties.getDebugMode(),
            SdkProperties.getInitializationTime(),
            BuildConfig.VERSION_NAME,
            BuildConfig.VERSION_CODE);
        // The reply is already posted to the main looper by the time the latch opens.
        WebViewApp.getCurrentApp().setWebAppLoaded();
    }

    @WebViewExposed
    public static void initComplete(WebViewCallback callback) {
        SdkProperties.setInitState(SdkInitState.INITIALIZED);
        UnityGameTune.resolveQueues();
        callback.invoke();
    }
}
