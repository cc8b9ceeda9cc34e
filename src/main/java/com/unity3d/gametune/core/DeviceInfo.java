/*
 * Answers the web app's requests for the advertising id and the limit-tracking flag with whatever
 * AdvertisingId.init stored, each sent as the single callback value. The id is null and the flag
 * false when nothing was read.
 */
package com.unity3d.gametune.core;

import com.unity3d.gametune.device.AdvertisingId;
import com.unity3d.gametune.webview.bridge.WebViewCallback;
import com.unity3d.gametune.webview.bridge.WebViewExposed;

/**
 * Device facts the web app asks for.
 */
public class DeviceInfo {

    @WebViewExposed
    public static void getAdvertisingTrackingId(WebViewCallback callback) {
        callback.invoke(AdvertisingId.getAdvertisingTrackingId());
    }

    @WebViewExposed
    public static void getLimitAdTrackingFlag(WebViewCallback callback) {
        callback.invoke(AdvertisingId.getLimitedAdTracking());
    }
}
