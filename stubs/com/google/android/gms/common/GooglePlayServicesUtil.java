package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Google Play services check: those services are not on this host.
 */
public final class GooglePlayServicesUtil {

    /** The code that the real check gives when the services are missing. */
    public static final int SERVICE_MISSING = 1;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
