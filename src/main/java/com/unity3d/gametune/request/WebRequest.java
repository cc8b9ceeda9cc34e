/*
 * Wraps one HttpURLConnection call. The constructor parses the URL, and makeRequest sets the
 * method, timeouts and headers, accepts only 2xx replies and returns the whole body decoded as
 * UTF-8. I/O failures and non-2xx codes both reach the caller as NetworkIOException.
 */
package com.unity3d.gametune.request;

import com.unity3d.gametune.misc.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request whose response body is read as a UTF-8 string.
 */
public class WebRequest {
    private final URL _url;
    private final String _requestType;
    private final Map<String, List<String>> _headers;
    private final int _connectTimeout;
    private final int _readTimeout;

    /**
     * A malformed URL fails here, before any connection is opened.
     */
    public WebRequest(String url, String requestType, Map<String, List<String>> headers, int connectTimeout, int readTimeout) throws MalformedURLException {
        _url = new URL(url);
        _requestType = requestType;
        _headers = headers;
        _connectTimeout = connectTimeout;
        _readTimeout = readTimeout;
    }

    public String makeRequest() throws NetworkIOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) _url.openConnection();
            connection.setRequestMethod(_requestType);
            // Both timeouts are in milliseconds.
            connection.setConnectTimeout(_connectTimeout);
            connection.setReadTimeout(_readTimeout);
            if (_headers != null) {
                for (Map.Entry<String, List<String>> header : _headers.entrySet()) {
                    for (String value : header.getValue()) {
                        // addRequestProperty keeps earlier values, so a key with two values sends
                        // both.
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            int responseCode = connection.getResponseCode();
            // Only codes 200 to 299 pass: 204 returns an empty body, while 304 or 404 throw.
            if (responseCode < 200 || responseCode >= 300) {
                throw new NetworkIOException("Request to " + _url + " failed with response code " + responseCode);
            }
            try (InputStream input = connection.getInputStream()) {
                return new String(Utilities.readStreamBytes(input), "UTF-8");
            }
        } catch (IOException e) {
            // Only the message is kept; the original exception is not chained as the cause.
            throw new NetworkIOException("Request to " + _url + " failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }
}
