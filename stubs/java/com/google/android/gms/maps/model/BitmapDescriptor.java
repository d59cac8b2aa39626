// Stand-in for Google Maps' BitmapDescriptor (the map library needs Google Play services, which no machine here has): a marker icon; the stand-in map shows markers by title, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
