/*
 * Wraps the map's own view in a FrameLayout that notifies the registered MapTouchListener on each
 * press and drag inside the map, then passes the event on unchanged, so the map still handles it.
 * The listener may be set at any time or left null.
 */
package com.obtedor.dorchika.Util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

// A map fragment that tells its listener when the map is touched, so that a scroll view around
// it can leave the map's gestures alone.
public class WorkaroundMapFragment extends SupportMapFragment {

    private MapTouchListener listener;

    public interface MapTouchListener {
        void onTouch();
    }

    public void setListener(MapTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View map = super.onCreateView(inflater, container, savedInstanceState);
        TouchableWrapper wrapper = new TouchableWrapper(getActivity());
        wrapper.addView(map);
        return wrapper;
    }

    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN and ACTION_MOVE notify; a lift or a cancel does not, and with no
            // listener nothing is called.
            if (listener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                listener.onTouch();
            }
            // Returning the normal dispatch result keeps the map's own panning and zooming
            // working.
            return super.dispatchTouchEvent(event);
        }
    }
}
