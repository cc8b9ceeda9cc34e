/*
 * Runs ExampleActivity end to end. A local ConfigServer serves stubs/webapp.html, and the SDK's
 * config URL is pointed at it and INTERNET is granted before the activity is built. The loop then
 * pumps the main looper until both answers arrive or 30 seconds pass, and the activity's log lines
 * are printed.
 */
package com.unity3d.gametune.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.unity3d.gametune.properties.SdkProperties;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.ConfigServer;

/**
 * Runs ExampleActivity under Robolectric against the config-server and web-app stand-ins and prints what it
 * logged. Not a test: it fails only when no answer arrives in time.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ConfigServer server = new ConfigServer(new File("stubs/webapp.html"));
        SdkProperties.setConfigUrl(server.getConfigUrl());
        // Without this grant, EnvironmentCheck refuses initialization.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

        long end = System.currentTimeMillis() + 30000;
        while (activity.answersReceived < 2 && System.currentTimeMillis() < end) {
            // Work posted to the main looper, such as WebViewApp's WebView setup and script calls,
            // runs only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs any work posted along with the final answer before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            System.out.println(item.msg);
        }
        assertEquals("answers received in time", 2, activity.answersReceived);
    }
}
