/*
 * Marker for methods, retained at runtime so reflection can detect it on a Method.
 */
package com.unity3d.gametune.webview.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WebViewExposed {
}
