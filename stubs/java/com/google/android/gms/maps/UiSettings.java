// Stand-in for Google Maps' UiSettings (the map library needs Google Play services, which no machine here has): which of the map's own buttons show.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean myLocationButtonEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        map.updateMyLocationButton();
    }

    // The stand-in map draws no zoom buttons: its camera moves only through moveCamera.
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
