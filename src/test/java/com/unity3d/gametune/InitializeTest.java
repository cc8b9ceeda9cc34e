/*
 * Runs initialize against SdkTestCase's activity and config server. The first test checks that a
 * first run downloads and caches the web app and passes the options on, and that a second run
 * fetches the config again but uses the cache. The second test feeds failing set-ups through
 * assertFailsWithDefaultAnswer, which expects FAILED and the default answer.
 */
package com.unity3d.gametune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.unity3d.gametune.properties.SdkProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.ConfigServer;
import standin.WebAppStandIn;

public class InitializeTest extends SdkTestCase {

    @Test
    public void initializeLoadsTheWebAppOnceThenFromTheCache() throws Exception {
        InitializeOptions options = new InitializeOptions();
        options.setUserId("user-7");
        options.setPrivacyConsent(true);
        options.setTestMode(true);
        UnityGameTune.initialize(activity, "project-1", options);
        awaitInitialization();

        assertEquals(SdkInitState.INITIALIZED, SdkProperties.getInitState());
        assertEquals(1, server.webAppRequests.get());
        // The cached file holds exactly the served page.
        assertEquals(Files.readString(new File("stubs/webapp.html").toPath()),
            Files.readString(new File(SdkProperties.getLocalWebViewFilePath()).toPath()));
        // These indexes follow the order of the values in Sdk.loadComplete's callback.
        assertEquals("project-1", WebAppStandIn.loadParams.getString(0));
        assertEquals("user-7", WebAppStandIn.loadParams.getString(1));
        // Granted consent reaches the web app as given.
        assertEquals("given", WebAppStandIn.loadParams.getString(2));
        assertEquals(true, WebAppStandIn.loadParams.getBoolean(3));

        // Reset before the second initialize, as assertFailsWithDefaultAnswer does for each case.
        SdkProperties.setInitState(SdkInitState.NOT_INITIALIZED);
        UnityGameTune.initialize(activity, "project-1", options);
        awaitInitialization();

        assertEquals(SdkInitState.INITIALIZED, SdkProperties.getInitState());
        assertEquals(2, server.configRequests.get());
        // The config is fetched twice but the page only once, so the second run used the cache.
        assertEquals(1, server.webAppRequests.get());
    }

    @Test
    public void failedInitializationGivesQueuedQuestionsTheirDefaults() throws Exception {
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(activity, ""));
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(null, "project-1"));

        // Denying INTERNET makes EnvironmentCheck fail; the permission is granted back afterwards
        // so the later cases reach the server.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(activity, "project-1"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        server.webAppHash = "0000000000000000000000000000000000000000000000000000000000000000";
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(activity, "project-1"));
        // With this hash in the config, initialization fails even though the page was downloaded
        // once.
        assertEquals(1, server.webAppRequests.get());

        // With the server stopped, the config request fails.
        server.stop();
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(activity, "project-1"));

        File plainPage = File.createTempFile("plain", ".html");
        // A page with no script never calls loadComplete, so WebViewApp.create waits out its 10 s
        // and fails.
        Files.writeString(plainPage.toPath(), "<html><body></body></html>");
        server = new ConfigServer(plainPage);
        SdkProperties.setConfigUrl(server.getConfigUrl());
        assertFailsWithDefaultAnswer(() -> UnityGameTune.initialize(activity, "project-1"));
        assertEquals(1, server.webAppRequests.get());
    }

    private static void assertFailsWithDefaultAnswer(Runnable initialize) throws InterruptedException {
        SdkProperties.setInitState(SdkInitState.NOT_INITIALIZED);
        List<Answer> answers = new ArrayList<>();
        // The question is asked before initialize runs; the test then expects exactly one answer
        // once initialization fails.
        UnityGameTune.askQuestions(UnityGameTune.createQuestion("color", new String[]{"red", "blue"}, answers::add));
        initialize.run();
        awaitInitialization();

        assertEquals(SdkInitState.FAILED, SdkProperties.getInitState());
        assertEquals(1, answers.size());
        // The default answer is the first alternative, red.
        assertEquals("red", answers.get(0).getValue());
        assertEquals("", answers.get(0).getId());
    }
}
