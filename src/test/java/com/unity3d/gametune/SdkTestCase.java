/*
 * Base for the SDK tests under Robolectric. Before each test it clears the WebAppStandIn records
 * and the SDK's static state, then starts a fresh ConfigServer on stubs/webapp.html. It points the
 * config URL at that server and builds an activity that holds the INTERNET permission. After each
 * test it stops the server. awaitInitialization polls the init state and the initialize thread,
 * idling the main looper between polls.
 */
package com.unity3d.gametune;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.unity3d.gametune.analytics.Analytics;
import com.unity3d.gametune.properties.ClientProperties;
import com.unity3d.gametune.properties.SdkProperties;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ConfigServer;
import standin.WebAppStandIn;

/**
 * An activity of a host app that holds the INTERNET permission, the config server stand-in, and the SDK's statics
 * set back through its public setters.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected ConfigServer server;
    protected Activity activity;

    @Before
    public void setUpSdk() throws Exception {
        WebAppStandIn.reset();
        // Options that are not switched off turn a switch-off back off; the empty project id ends it FAILED.
        UnityGameTune.initialize(null, null, new InitializeOptions());
        // Comes after the initialize call above, whose FAILED state would otherwise make the next
        // test's asks get default answers at once.
        SdkProperties.setInitState(SdkInitState.NOT_INITIALIZED);
        ClientProperties.setPrivacyConsent("none");
        Analytics.setEventDelegate(null);
        UnityGameTune.getUserAttributes().clear();
        // The path is relative to the working directory; the server reads and hashes the file
        // once, here.
        server = new ConfigServer(new File("stubs/webapp.html"));
        SdkProperties.setConfigUrl(server.getConfigUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until initialization has ended and its thread is gone. */
    protected static void awaitInitialization() throws InterruptedException {
        // Waits at most 30 seconds, then returns without failing and leaves the caller's state
        // check to report a timeout. The final idle runs whatever the thread posted just before it
        // ended.
        long end = System.currentTimeMillis() + 30000;
        while ((SdkProperties.getInitState() == SdkInitState.INITIALIZING || initializeThreadAlive())
            && System.currentTimeMillis() < end) {
            idleMainLooper();
            Thread.sleep(10);
        }
        idleMainLooper();
    }

    private static boolean initializeThreadAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("UnityGameTuneInitializeThread")) {
                return true;
            }
        }
        return false;
    }
}
