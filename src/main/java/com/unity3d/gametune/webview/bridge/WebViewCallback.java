/*
 * Binds one web app call's id to the bridge so an exposed method can answer it; invoke always
 * reports OK, while WebViewApp sends errors itself.
 */
package com.unity3d.gametune.webview.bridge;

import com.unity3d.gametune.webview.WebViewApp;

/**
 * Answers one call of the web app; handed to each exposed method as its last parameter.
 */
public class WebViewCallback {
    private final String _callbackId;
    private final WebViewApp _webViewApp;

    public WebViewCallback(String callbackId, WebViewApp webViewApp) {
        _callbackId = callbackId;
        _webViewApp = webViewApp;
    }

    public void invoke(Object... params) {
        _webViewApp.sendCallback(_callbackId, CallbackStatus.OK, params);
    }
}
