/*
 * Reads the advertising id and limit-tracking flag once, by reflection, so the SDK needs no
 * compile-time link to Play services; the getters return what init stored.
 */
package com.unity3d.gametune.device;

import android.content.Context;

import com.unity3d.gametune.log.DeviceLog;

/**
 * The advertising id and limit-tracking flag, read through Google Play services' client where the app has it.
 */
public class AdvertisingId {
    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private static String _advertisingIdentifier;
    private static boolean _limitedAdvertisingTracking;

    /**
     * Blocks on Play services, so it runs off the main thread (the initialize thread calls it).
     */
    public static void init(Context context) {
        try {
            // getAdvertisingIdInfo is static, hence the null receiver; any reflective step that
            // throws ends in one of the catches below.
            Object info = Class.forName(CLIENT_CLASS).getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            _advertisingIdentifier = (String) info.getClass().getMethod("getId").invoke(info);
            // A null Boolean would throw on unboxing and is caught as well. On any failure both
            // fields keep their earlier values, which start as null and false.
            _limitedAdvertisingTracking = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
        } catch (ClassNotFoundException e) {
            DeviceLog.debug("Google Play services not found, no advertising id");
        } catch (Exception e) {
            DeviceLog.exception("Could not read the advertising id", e);
        }
    }

    public static String getAdvertisingTrackingId() {
        return _advertisingIdentifier;
    }

    public static boolean getLimitedAdTracking() {
        return _limitedAdvertisingTracking;
    }
}
