// Stand-in for Google Play services' availability check (com.google.android.gms:play-services-base),
// which is not served here: the services are always reported present, as the camera stand-in and
// the vision stand-in that work without them are.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
