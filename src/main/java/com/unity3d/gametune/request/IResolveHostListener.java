/*
 * Callbacks for a host lookup: either the resolved IP or a failure.
 */
package com.unity3d.gametune.request;

public interface IResolveHostListener {

    void onResolve(String domain, String ip);
    void onFailed(String domain, ResolveHostError errorCode, String errorMessage);

}
