/*
 * Callbacks for a request keyed by id: response start details, then received-versus-expected byte
 * counts.
 */
package com.unity3d.gametune.request;

import java.util.List;
import java.util.Map;

public interface IWebRequestProgressListener {

  void onRequestStart(String requestId, long contentLength, int responseCode, Map<String, List<String>> headers);
  void onRequestProgress(String requestId, long bytesReceived, long totalBytesExpected);

}
