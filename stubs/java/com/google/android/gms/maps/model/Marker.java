// Stand-in for Google Maps' Marker (the map library needs Google Play services, which no machine here has): a marker on the map, shown as a tappable view.
package com.google.android.gms.maps.model;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final View view;
    private final Runnable showInfoWindow;
    private Object tag;

    // Made by GoogleMap.addMarker: view is the marker's view in the map, showInfoWindow what the map
    // does to show its info window.
    public Marker(MarkerOptions options, View view, Runnable showInfoWindow) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.view = view;
        this.showInfoWindow = showInfoWindow;
        setIcon(options.getIcon());
    }

    // Shows the icon's bitmap above the marker's title.
    public void setIcon(BitmapDescriptor icon) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, icon == null || icon.bitmap == null ? null
                : new BitmapDrawable(view.getResources(), icon.bitmap), null, null);
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
