/*
 * Hosts the web app in a WebView and carries calls in both directions. create runs off the main
 * thread: it posts the WebView setup to the main looper and blocks until setWebAppLoaded is called
 * or the timeout passes. invokeMethod sends native calls out and stores the reply method for
 * handleCallback. handleInvocation runs only exposed static methods and hands each a
 * WebViewCallback, which answers through sendCallback. Every script runs through the main-thread
 * handler.
 */
package com.unity3d.gametune.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.unity3d.gametune.configuration.Configuration;
import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.properties.ClientProperties;
import com.unity3d.gametune.webview.bridge.CallbackStatus;
import com.unity3d.gametune.webview.bridge.WebViewCallback;
import com.unity3d.gametune.webview.bridge.WebViewExposed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web app in its WebView, and the bridge between it and native code.
 * Native code calls the web app's handleInvocation([className, methodName, [params...], callbackId]) and
 * handleCallback(callbackId, status, [params...]); the web app calls the two @JavascriptInterface methods
 * of this object, which is added to the WebView as "webviewbridge".
 */
public class WebViewApp {
    public static final String BRIDGE_NAME = "webviewbridge";
    /**
     * How long create waits for loadComplete: 10000 ms.
     */
    private static final long LOAD_TIMEOUT_MS = 10000;

    /**
     * Set by create before the page loads, so Sdk.loadComplete can reach it; each call to create
     * replaces it.
     */
    private static WebViewApp _currentApp;

    private final Configuration _configuration;
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch _loaded = new CountDownLatch(1);
    private final Map<String, Method> _callbacks = new ConcurrentHashMap<>();
    private final AtomicInteger _lastCallbackId = new AtomicInteger();
    private WebView _webView;

    private WebViewApp(Configuration configuration) {
        _configuration = configuration;
    }

    public static WebViewApp getCurrentApp() {
        return _currentApp;
    }

    /**
     * Creates the WebView on the main thread, loads the web app into it and waits for it to report loaded.
     *
     * @return true when the web app reported loaded in time
     */
    public static boolean create(final Configuration configuration) {
        // The WebView is built by a task posted to the main looper, so waiting on the latch from
        // that thread would stop the task from running until the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Cannot create the web app on the main thread");
        }
        final WebViewApp app = new WebViewApp(configuration);
        _currentApp = app;
        app._mainHandler.post(() -> {
            app._webView = new WebView(ClientProperties.getApplicationContext());
            app._webView.getSettings().setJavaScriptEnabled(true);
            // The bridge is added before loading so page script can call it from the start.
            app._webView.addJavascriptInterface(app, BRIDGE_NAME);
            // The page text comes from the configuration; its URL serves only as the base for
            // relative links and as the page's origin.
            app._webView.loadDataWithBaseURL(configuration.getWebViewUrl(), configuration.getWebViewData(), "text/html", "UTF-8", null);
        });
        try {
            // Returns false after 10 s without loadComplete, or when the thread is interrupted.
            return app._loaded.await(LOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void setWebAppLoaded() {
        _loaded.countDown();
    }

    /**
     * Calls a method of the web app; the web app's reply reaches the static callback method with its status first.
     */
    public boolean invokeMethod(String className, String methodName, Method callback, Object... params) {
        // incrementAndGet starts ids at 1: the first call gets 1, the next 2.
        String callbackId = String.valueOf(_lastCallbackId.incrementAndGet());
        // Stored before the script is posted, so even a quick reply finds it.
        _callbacks.put(callbackId, callback);
        JSONArray invocation = new JSONArray().put(className).put(methodName).put(new JSONArray(Arrays.asList(params))).put(callbackId);
        evaluate("handleInvocation(" + invocation + ")");
        return true;
    }

    public void sendCallback(String callbackId, CallbackStatus status, Object... params) {
        // quote escapes the id and the status; for example, sendCallback("3", OK, true) runs
        // handleCallback("3","OK",[true]).
        evaluate("handleCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(status.name()) + "," + new JSONArray(Arrays.asList(params)) + ")");
    }

    private void evaluate(final String script) {
        // evaluateJavascript must run on the main thread; the single handler keeps scripts in
        // posting order and after the WebView setup.
        _mainHandler.post(() -> _webView.evaluateJavascript(script, null));
    }

    /**
     * The web app calls an exposed static method of a class in the web app API class list; anything else is refused.
     */
    @JavascriptInterface
    public void handleInvocation(String invocationJson) {
        // Declared outside the try so that a failure after the id is read can still be answered
        // with ERROR; bad JSON or a missing id gets no reply.
        String callbackId = null;
        try {
            JSONArray invocation = new JSONArray(invocationJson);
            callbackId = invocation.getString(3);
            JSONArray params = invocation.getJSONArray(2);
            Method method = findExposedMethod(invocation.getString(0), invocation.getString(1), params.length() + 1);
            Object[] args = toArguments(params, 0);
            args[params.length()] = new WebViewCallback(callbackId, this);
            method.invoke(null, args);
        } catch (Exception e) {
            DeviceLog.exception("Refused web app invocation " + invocationJson, e);
            if (callbackId != null) {
                sendCallback(callbackId, CallbackStatus.ERROR, String.valueOf(e));
            }
        }
    }

    /**
     * The web app replies to a call of invokeMethod.
     */
    @JavascriptInterface
    public void handleCallback(String callbackId, String status, String paramsJson) {
        // Removed on arrival, so each id is answered once; a repeated or unknown id is logged and
        // dropped.
        Method callback = _callbacks.remove(callbackId);
        if (callback == null) {
            DeviceLog.error("No callback waits under id " + callbackId);
            return;
        }
        try {
            Object[] args = toArguments(new JSONArray(paramsJson), 1);
            // An unknown status makes valueOf throw; the error is logged below, and the callback
            // is already removed.
            args[0] = CallbackStatus.valueOf(status);
            callback.invoke(null, args);
        } catch (Exception e) {
            DeviceLog.exception("Callback " + callbackId + " failed", e);
        }
    }

    private Method findExposedMethod(String className, String methodName, int parameterCount) throws NoSuchMethodException {
        // Matches the full class name from the configuration's list. Within that class it picks a
        // public method, inherited ones included, that is exposed, static, of the right arity and
        // ending in WebViewCallback; among overloads the first match wins.
        for (Class<?> apiClass : _configuration.getGameTuneConfiguration().getWebAppApiClassList()) {
            if (!apiClass.getName().equals(className)) {
                continue;
            }
            for (Method method : apiClass.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(methodName) && method.isAnnotationPresent(WebViewExposed.class)
                    && Modifier.isStatic(method.getModifiers()) && types.length == parameterCount
                    && types[parameterCount - 1] == WebViewCallback.class) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " is not exposed to the web app");
    }

    /**
     * The JSON params as method arguments from the given offset; the one other argument is set by the caller.
     */
    private static Object[] toArguments(JSONArray params, int offset) throws JSONException {
        // One slot longer than the params: with offset 0 the last slot is left for the caller,
        // with offset 1 the first.
        Object[] args = new Object[params.length() + 1];
        for (int i = 0; i < params.length(); i++) {
            // JSON null becomes Java null, and other values stay org.json types; a parameter type
            // that cannot take them makes invoke throw IllegalArgumentException.
            args[offset + i] = params.isNull(i) ? null : params.get(i);
        }
        return args;
    }
}
