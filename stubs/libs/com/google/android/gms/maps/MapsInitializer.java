// Stand-in for the Google Maps Android API v2 MapsInitializer: nothing to load here, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (ConnectionResult.SUCCESS). */
    public static int initialize(Context context) {
        return 0;
    }
}
