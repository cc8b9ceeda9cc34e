/*
 * Two failure kinds for a host lookup; it carries no other data.
 */
package com.unity3d.gametune.request;

/**
 * Why a domain could not be resolved.
 */
public enum ResolveHostError {
    UNKNOWN_HOST,
    TIMEOUT
}
