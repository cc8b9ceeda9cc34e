/*
 * Reads the web app shipped in the SDK from the class path as UTF-8 text, and returns null when
 * the resource is absent or cannot be read.
 */
package com.unity3d.gametune.webview;

import com.unity3d.gametune.log.DeviceLog;
import com.unity3d.gametune.misc.Utilities;

import java.io.IOException;
import java.io.InputStream;

/**
 * The web app bundled with the SDK, as the class-path resource webapp.html beside this class.
 */
public class Bundle {

    /**
     * @return the bundled web app, or null when none is bundled
     */
    public static String getWebViewDataString() {
        // The relative name resolves in Bundle's package; try-with-resources accepts a null stream
        // and simply skips closing it.
        try (InputStream input = Bundle.class.getResourceAsStream("webapp.html")) {
            if (input == null) {
                return null;
            }
            return new String(Utilities.readStreamBytes(input), "UTF-8");
        } catch (IOException e) {
            DeviceLog.exception("Could not read the bundled web app", e);
            return null;
        }
    }
}
