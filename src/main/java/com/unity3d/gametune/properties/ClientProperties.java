/*
 * Static store for what initialize receives: project id, context, application, consent and user
 * id. Sdk.loadComplete and EnvironmentCheck read from it.
 */
package com.unity3d.gametune.properties;

import android.app.Application;
import android.content.Context;

/**
 * What the host app handed to initialize.
 */
public class ClientProperties {
    private static String _projectId;
    /**
     * Null until it is set; EnvironmentCheck and WebViewApp.create both use it.
     */
    private static Context _applicationContext;
    private static Application _application;
    /**
     * Sent to the web app as a string; the test expects given once consent is granted in the
     * options.
     */
    private static String _privacyConsent = "none";
    private static String _userId = "";

    public static String getProjectId() {
        return _projectId;
    }

    public static void setProjectId(String projectId) {
        _projectId = projectId;
    }

    public static Context getApplicationContext() {
        return _applicationContext;
    }

    public static void setApplicationContext(Context context) {
        _applicationContext = context;
    }

    public static void setApplication(Application application) {
        _application = application;
    }

    public static String getPrivacyConsent() {
        return _privacyConsent;
    }

    public static void setPrivacyConsent(String privacyConsent) {
        _privacyConsent = privacyConsent;
    }

    /**
     * Sent to the web app as the second load value.
     */
    public static String getUserId() {
        return _userId;
    }

    public static void setUserId(String userId) {
        _userId = userId;
    }
}
