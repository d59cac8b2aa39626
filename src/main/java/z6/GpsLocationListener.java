package z6;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

// Registered for GPS updates so that fixes keep coming; PeykReq reads them with
// getLastKnownLocation.
public class GpsLocationListener implements LocationListener {

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
