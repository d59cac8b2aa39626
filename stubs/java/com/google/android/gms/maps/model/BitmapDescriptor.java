// Stand-in for Google Maps' BitmapDescriptor (the map library needs Google Play services, which no machine here has): a marker icon, its bitmap or none for the default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
