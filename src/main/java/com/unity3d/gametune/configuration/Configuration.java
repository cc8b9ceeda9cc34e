/*
 * Holds where the web app comes from and what it contains. makeRequest fetches and parses the
 * config to fill in the URL and the optional hash. The page text is set separately through
 * setWebViewData, and WebViewApp later loads that text with the URL as its base.
 */
package com.unity3d.gametune.configuration;

import com.unity3d.gametune.request.NetworkIOException;
import com.unity3d.gametune.request.WebRequest;

import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the web app comes from: the config URL, the web app URL and hash the config names, and the web app itself.
 */
public class Configuration {
    /**
     * WebViewApp reads this object's web app API class list to decide which native methods the web
     * app may call.
     */
    private final GameTuneConfiguration _gameTuneConfiguration = new GameTuneConfiguration();
    private String _configUrl;
    private String _webViewUrl;
    private String _webViewHash;
    private String _webViewData;

    public String getConfigUrl() {
        return _configUrl;
    }

    public void setConfigUrl(String configUrl) {
        _configUrl = configUrl;
    }

    public GameTuneConfiguration getGameTuneConfiguration() {
        return _gameTuneConfiguration;
    }

    public String getWebViewData() {
        return _webViewData;
    }

    public void setWebViewData(String webViewData) {
        _webViewData = webViewData;
    }

    public String getWebViewUrl() {
        return _webViewUrl;
    }

    public String getWebViewHash() {
        return _webViewHash;
    }

    /**
     * Fetches the config: JSON with the web app's "url" and, optionally, its SHA-256 "hash".
     */
    public void makeRequest() throws MalformedURLException, NetworkIOException, JSONException {
        // Sends no headers and allows 10000 ms each to connect and to read; a non-2xx reply or an
        // I/O failure arrives as NetworkIOException.
        String response = new WebRequest(_configUrl, "GET", null, 10000, 10000).makeRequest();
        JSONObject config = new JSONObject(response);
        // getString throws JSONException when url is missing, so then neither field changes.
        _webViewUrl = config.getString("url");
        // Null when the config names no hash.
        _webViewHash = config.optString("hash", null);
    }
}
