/*
 * Runs SDK initialization on a background thread as a chain of states: each state's execute does
 * one step and returns the next state, and the run loop stops when a state returns null. All
 * states share one Configuration, which carries the web-app text and the config response between
 * steps. The usual path is config setup, loading the web app from a local cache file or the
 * bundled copy, fetching the configuration, downloading the web app when its hash differs, and
 * then creating the web app. Failures lead either to the error state or to creation with whatever
 * data is already held.
 */
package com.unity3d.gametune.configuration;

import com.unity3d.gametune.SdkInitState;
import com.unity3d.gametune.UnityGameTune;
import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.misc.Utilities;
import com.unity3d.gametune.properties.SdkProperties;
import com.unity3d.gametune.request.WebRequest;
import com.unity3d.gametune.webview.Bundle;
import com.unity3d.gametune.webview.WebViewApp;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

public class InitializeThread extends Thread {

    /**
     * Each execute returns the following state, or null to end the run loop.
     */
    private static abstract class InitializeState {
        public abstract InitializeState execute();
    }

    /**
     * Terminal state: logs the step name and exception message, sets the SDK init state to FAILED
     * and has pending questions resolved with default answers.
     */
    public static class InitializeStateError extends InitializeState {
        String _state;
        Exception _exception;

        protected Configuration _configuration;

        public InitializeStateError(String state, Exception exception, Configuration configuration) {
            _state = state;
            _exception = exception;
            _configuration = configuration;
        }

        public String getState() {
            return _state;
        }

        public InitializeState execute() {
            DeviceLog.error("Unity GameTune init: halting initState in " + _state + ": " + _exception.getMessage());
            SdkProperties.setInitState(SdkInitState.FAILED);
            UnityGameTune.resolveQuestionsWithDefaultAnswers();
            return null;
        }
    }

    public static class InitializeStateInitGameTuneConfig extends InitializeState {
        private Configuration _configuration;

        public InitializeStateInitGameTuneConfig(Configuration configuration) {
            super();
            _configuration = configuration;
        }

        public Configuration getConfiguration() {
            return _configuration;
        }

        /**
         * A missing GameTuneConfiguration counts as success. Only a false initState ends the run
         * here, by returning null without passing through the error state.
         */
        public InitializeState execute() {
            _configuration.setConfigUrl(SdkProperties.getConfigUrl());
            GameTuneConfiguration gametuneConfiguration = _configuration.getGameTuneConfiguration();
            if (gametuneConfiguration == null || gametuneConfiguration.initState()) {
                return new InitializeStateLoadCache(_configuration);
            } else {
                return null;
            }
        }
    }

    public static class InitializeStateLoadCache extends InitializeState {

        private Configuration _configuration;

        public InitializeStateLoadCache(Configuration configuration) {
            super();
            _configuration = configuration;
        }

        public Configuration getConfiguration() {
            return _configuration;
        }

        /**
         * A read failure or an encoding failure both fall back to the bundled web app, so a
         * missing or unreadable cache file is not an error.
         */
        public InitializeState execute() {
            DeviceLog.debug("Unity GameTune init: check if webapp can be loaded from local cache");
            byte[] localWebViewData;
            try {
                File localWebappFile = new File(SdkProperties.getLocalWebViewFilePath());

                localWebViewData = Utilities.readFileBytes(localWebappFile);
            } catch (IOException e) {
                return new InitializeStateLoadBundledWebView(_configuration);
            }

            String localWebViewDataString;
            try {
                localWebViewDataString = new String(localWebViewData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return new InitializeStateLoadBundledWebView(_configuration);
            }

            // The cached text is only stored here; its hash is compared in the next state once the
            // configuration loads.
            _configuration.setWebViewData(localWebViewDataString);

            return new InitializeStateLoadConfig(_configuration);
        }
    }

    public static class InitializeStateLoadBundledWebView extends InitializeState {
        private Configuration _configuration;

        public InitializeStateLoadBundledWebView(Configuration configuration) {
            super();
            _configuration = configuration;
        }

        public InitializeState execute() {

            // The bundled copy is used as it is and goes through the same hash comparison in
            // InitializeStateLoadConfig.
            String webViewDataString = Bundle.getWebViewDataString();
            _configuration.setWebViewData(webViewDataString);

            return new InitializeStateLoadConfig(_configuration);
        }

    }

    public static class InitializeStateLoadConfig extends InitializeState {
        private Configuration _configuration;

        public InitializeStateLoadConfig(Configuration configuration) {
            super();
            _configuration = configuration;
        }

        public String getLocalWebViewDataString() {
            return _configuration.getWebViewData();
        }

        /**
         * Chooses between reusing the held web app and downloading it. A config failure creates
         * from what is held, a missing hash or a mismatch downloads, and a matching hash creates
         * directly.
         */
        public InitializeState execute() {
            DeviceLog.debug("Unity GameTune init: load configuration from " + SdkProperties.getConfigUrl());

            try {
                _configuration.makeRequest();
            } catch (Exception e) {
                DeviceLog.exception("Unity GameTune init: failed to load configuration with exception", e);
                return new InitializeStateCreate(_configuration);
            }

            String webViewHash = _configuration.getWebViewHash();
            // Hashes the held text with Utilities.Sha256 so it can be compared with the hash from
            // the configuration.
            String localWebViewHash = Utilities.Sha256(_configuration.getWebViewData());

            // With no hash in the configuration there is nothing to check the held text against,
            // so a fresh download is made.
            if (webViewHash == null) {
                return new InitializeStateLoadWebViewFromWeb(_configuration);
            }

            if (!webViewHash.equals(localWebViewHash)) {
                DeviceLog.debug("Unity GameTune init: hashes don't match, localHash: " + localWebViewHash + " downloadedHash: " + webViewHash);
                return new InitializeStateLoadWebViewFromWeb(_configuration);
            }

            return new InitializeStateCreate(_configuration);
        }
    }

    public static class InitializeStateLoadWebViewFromWeb extends InitializeState {
        private Configuration _configuration;

        public InitializeStateLoadWebViewFromWeb(Configuration configuration) {
            super();
            _configuration = configuration;
        }

        public Configuration getConfiguration() {
            return _configuration;
        }

        /**
         * Every failure here (bad URL, request error, hash mismatch) still moves on to
         * InitializeStateCreate, which then uses the cache or bundled text held before.
         */
        public InitializeState execute() {
            DeviceLog.debug("Unity GameTune init: loading webapp from " + _configuration.getWebViewUrl());

            WebRequest request;
            try {
                request = new WebRequest(
                    _configuration.getWebViewUrl(),
                    "GET",
                    null,
                    2500,
                    2500
                );
            } catch (MalformedURLException e) {
                DeviceLog.exception("Malformed URL", e);
                return new InitializeStateCreate(_configuration);
            }

            String webViewDataString;

            try {
                webViewDataString = request.makeRequest();
            } catch (Exception e) {
                DeviceLog.exception("Unity GameTune init: exception attempting to download webapp", e);
                return new InitializeStateCreate(_configuration);
            }

            String webViewHash = _configuration.getWebViewHash();
            // When the configuration has no hash, the download is accepted unchecked; otherwise a
            // mismatch discards it.
            if (webViewHash != null && !webViewHash.equals(Utilities.Sha256(webViewDataString))) {
                DeviceLog.error("Unity GameTune init: downloaded webapp hash does not match configuration");
                return new InitializeStateCreate(_configuration);
            }

            // This must be set before InitializeStateCreate is constructed, because that
            // constructor copies the web view data at that moment.
            _configuration.setWebViewData(webViewDataString);
            File localWebappFile = new File(SdkProperties.getLocalWebViewFilePath());
            // The accepted download overwrites the same file that InitializeStateLoadCache reads,
            // so a later initialization can load it from the cache.
            Utilities.writeFile(localWebappFile, webViewDataString);

            return new InitializeStateCreate(_configuration);
        }
    }

    public static class InitializeStateCreate extends InitializeState {

        private Configuration _configuration;
        /**
         * Snapshot taken in the constructor; later changes to the Configuration's web view data
         * are not seen by this state.
         */
        private String _webViewDataString;

        public InitializeStateCreate(Configuration configuration) {
            super();
            _configuration = configuration;
            _webViewDataString = configuration.getWebViewData();
        }

        public Configuration getConfiguration() {
            return _configuration;
        }

        public InitializeState execute() {
            DeviceLog.debug("Unity GameTune init: creating webapp");
            // Null or empty data ends in the error state instead of creating a web app with
            // nothing to load.
            if (_webViewDataString == null || _webViewDataString.isEmpty()) {
                DeviceLog.debug("Unity GameTune init: webapp creation failed, webviewdata is empty");
                return new InitializeStateError("load webapp", new Exception("Loading WebApp failed"), _configuration);
            }

            _configuration.setWebViewData(_webViewDataString);
            boolean createSuccessFull;
            try {
                // An IllegalThreadStateException from WebViewApp.create becomes the error state
                // instead of escaping the thread.
                createSuccessFull = WebViewApp.create(_configuration);
            } catch (IllegalThreadStateException e) {
                DeviceLog.exception("Illegal Thread", e);
                return new InitializeStateError("create webapp thread check", e, _configuration);
            }

            if (createSuccessFull) {
                DeviceLog.debug("Unity GameTune init: webapp created");
                return null;
            } else {
                DeviceLog.error("Unity GameTune init: webapp creation failed!");
                return new InitializeStateError("create webapp", new Exception("Creation of WebApp failed!"), _configuration);
            }
        }
    }

    /**
     * Checked by run between states; the loop also ends when a state returns null.
     */
    private boolean _stopThread = false;
    private InitializeState _state;
    /**
     * The single running initializer, guarded by the class lock; null when none is running.
     */
    private static InitializeThread _thread;

    private InitializeThread(InitializeState state) {
        super();

        _state = state;
    }

    /**
     * Steps through the states on this thread until one returns null. It then clears the static
     * reference so that a later initialize call can start again.
     */
    public void run() {
        while (_state != null && !_stopThread) {
            _state = _state.execute();
        }
        clearThread();
    }

    private static synchronized void clearThread() {
        _thread = null;
    }

    /**
     * Ignored while an initializer is running. For example, two quick calls start only one thread,
     * and a call made after that thread has finished starts a new one from the first state.
     */
    public static synchronized void initialize(Configuration configuration) {
        if (_thread == null) {
            _thread = new InitializeThread(new InitializeStateInitGameTuneConfig(configuration));
            _thread.setName("UnityGameTuneInitializeThread");
            _thread.start();
        }
    }
}
