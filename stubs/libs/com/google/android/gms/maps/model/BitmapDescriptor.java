// Stand-in for the Google Maps Android API v2 BitmapDescriptor: holds the bitmap a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Stand-in accessor (the map view draws markers with it). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
