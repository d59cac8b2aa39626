// Stand-in for Google Maps' OnMapReadyCallback (the map library needs Google Play services, which no machine here has): told when a map fragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
