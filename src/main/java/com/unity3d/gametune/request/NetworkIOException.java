/*
 * Checked exception carrying only a message, for network I/O failures.
 */
package com.unity3d.gametune.request;

public class NetworkIOException extends Exception {
  public NetworkIOException(String message) {
    super(message);
  }
}
