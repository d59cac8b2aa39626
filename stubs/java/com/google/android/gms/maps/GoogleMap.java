// Stand-in for Google Maps' GoogleMap (the renderer needs Google Play services, which no machine here has): a FrameLayout that keeps the camera and shows markers, their info window and the my-location button as tappable child views.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    // What a map fragment keeps: the map of its current view and the callbacks waiting for one.
    static final class Holder {
        private GoogleMap map;
        private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();

        View newView(Context context) {
            map = new GoogleMap(context);
            for (OnMapReadyCallback callback : waiting) {
                map.handTo(callback);
            }
            waiting.clear();
            return map.view;
        }

        void getMapAsync(OnMapReadyCallback callback) {
            if (map != null) {
                map.handTo(callback);
            } else {
                waiting.add(callback);
            }
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings(this);
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    private boolean myLocationEnabled;
    private View myLocationButton;
    private View infoWindow;
    private OnMyLocationButtonClickListener myLocationButtonClick;
    private OnCameraIdleListener cameraIdle;
    private OnMapClickListener mapClick;
    private OnMarkerClickListener markerClick;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClick;

    private GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setContentDescription("map");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInfoWindow();
                if (mapClick != null) {
                    // Unlike Google Maps, which passes the tapped point, this stub always reports
                    // the camera target as the click position.
                    mapClick.onMapClick(camera.target);
                }
            }
        });
    }

    private void handTo(final OnMapReadyCallback callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraIdle != null) {
                    cameraIdle.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Google Maps throws a SecurityException here when location permission is missing, but this
     * stub does no permission check.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateMyLocationButton();
    }

    void updateMyLocationButton() {
        boolean shown = myLocationEnabled && uiSettings.myLocationButtonEnabled;
        if (shown && myLocationButton == null) {
            myLocationButton = new ImageButton(view.getContext());
            ((ImageButton) myLocationButton).setImageResource(android.R.drawable.ic_menu_mylocation);
            myLocationButton.setContentDescription("my location");
            myLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myLocationButtonClick != null) {
                        // The listener's return value is ignored. Google Maps moves the camera to
                        // the user's location when it returns false, and this stub never does.
                        myLocationButtonClick.onMyLocationButtonClick();
                    }
                }
            });
            view.addView(myLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        } else if (!shown && myLocationButton != null) {
            view.removeView(myLocationButton);
            myLocationButton = null;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        final TextView markerView = new TextView(view.getContext());
        String title = options.getTitle();
        markerView.setText(title == null || title.isEmpty() ? "•" : title);
        markerView.setContentDescription(title);
        final Marker marker = new Marker(options, markerView, new Runnable() {
            @Override
            public void run() {
                showInfoWindow((Marker) markerView.getTag());
            }
        });
        markerView.setTag(marker);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClick == null || !markerClick.onMarkerClick(marker)) {
                    // When the marker listener returns false, Google Maps also centres the camera
                    // on the marker, but this stub only opens the info window.
                    marker.showInfoWindow();
                }
            }
        });
        view.addView(markerView);
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        for (int i = view.getChildCount() - 1; i >= 0; i--) {
            if (view.getChildAt(i).getTag() instanceof Marker) {
                view.removeViewAt(i);
            }
        }
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (content == null) {
            content = new TextView(view.getContext());
            ((TextView) content).setText(marker.getTitle());
        } else if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout window = new FrameLayout(view.getContext());
        window.setContentDescription("info window");
        // Google Maps draws the info window as a still image, so views inside it get no clicks,
        // whereas here the content stays a live, clickable view.
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClick != null) {
                    infoWindowClick.onInfoWindowClick(marker);
                }
            }
        });
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClick = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdle = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClick = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClick = listener;
    }
}
