package com.unity3d.gametune.core;

/** Web app API for requests; it exposes no methods yet. */
public class Request {
}
