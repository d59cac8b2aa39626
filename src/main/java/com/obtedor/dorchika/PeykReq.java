/*
 * Builds and sends a request form for a peyk vehicle. On creation it prefills the name, phone and
 * address fields from saved preferences and fetches the peyk list from the server into the vehicle
 * spinner. It also prepares two map overlays where the user pans a centre pointer or uses the
 * my-location button to set the mabda and maghsad coordinates. Submitting validates the fields in
 * order and POSTs everything as a URL-encoded form. A successful reply saves the typed values for
 * next time and opens Home. GPS updates are requested in onResume (after asking for permission if
 * needed) and removed in onPause, both using the single shared listener.
 */
package com.obtedor.dorchika;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import x6.AppHelper;

import z6.JsonGetTask;
import z6.JsonPostTask;
import z6.CityInfo;
import z6.ApiConfig;
import z6.GpsLocationListener;
import z6.PeykSpinnerAdapter;
import z6.ToastHelper;
import z6.ResponseListener;

public class PeykReq extends AppCompatActivity {

    /**
     * The four chosen coordinates stay 0 until the user confirms a point on a map, so an
     * unconfirmed point is submitted as 0.0; defaultLat/defaultLng only centre both cameras when
     * the maps first load.
     */
    private double mabdaLat = 0, mabdaLng = 0, maghsadLat = 0, maghsadLng = 0, defaultLat = 27.2012, defaultLng = 60.6866;
    GoogleMap mabdaMap, maghsadMap;

    LocationManager locationManager;

    FrameLayout mabdaFrame, maghsadFrame;
    Button maghsadButton, mabdaButton, submitButton, closeMaghsadButton, closeMabdaButton;
    SharedPreferences prefs;

    TextInputLayout nameLayout, telLayout, addressLayout, maghsadAddressLayout;
    EditText nameInput, telInput, addressInput, maghsadAddressInput;
    Typeface typeface;
    Spinner vehicleSpinner;

    /**
     * Parallel arrays filled by loadPeykList: index i of peykIds is the id of the vehicle named at
     * index i of peykNames, and the spinner position indexes both.
     */
    String[] peykIds, peykNames;

    // one listener for the screen: a new request for it replaces the last, and onPause removes it
    private final LocationListener gpsListener = new GpsLocationListener();

    /**
     * Both maps load asynchronously, so their button listeners are attached only inside
     * onMapReady; until a map is ready its close button has no listener and confirms no point.
     */
    private void setupMaps() {

        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMabda))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        mabdaMap = map;
                        LatLng latLng = new LatLng(defaultLat, defaultLng);
                        // Both maps open at the default point with zoom 12, a wider view than the
                        // zoom 13 used when jumping to the device's location.
                        CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(12).build();
                        mabdaMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

                        if (map == null) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.map_not_available_on_your_phone),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }

                        // setMyLocationEnabled throws a SecurityException without location
                        // permission; the catch keeps the map usable, and setupMaps runs again
                        // after permission is granted so the button can then be enabled.
                        try {
                            mabdaMap.setMyLocationEnabled(true);
                            mabdaMap.getUiSettings().setMyLocationButtonEnabled(true);
                            mabdaMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                @Override
                                public boolean onMyLocationButtonClick() {
                                    // Uses this screen's own last-known-location lookup instead of
                                    // the map's location layer; if no location is known, nothing
                                    // changes and no point is set.
                                    Location loc = getRecentLocation();
                                    if (loc != null) {
                                        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                        CameraUpdate c = CameraUpdateFactory.newLatLngZoom(latLng, 13);
                                        mabdaMap.moveCamera(c);
                                        mabdaLat = latLng.latitude;
                                        mabdaLng = latLng.longitude;

                                        mabdaButton.setText("مشخص کردن مبدا(مبدا مشخص شده)");
                                    }

                                    // Returning true marks the click as handled, so the map skips
                                    // its default camera move and the camera stays where this code
                                    // put it.
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        closeMabdaButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The chosen point is the camera centre, which is where the
                                // pointer image (brought to the front in bindViews) sits over the
                                // map, so the user picks a point by panning rather than tapping.
                                LatLng middleMap = mabdaMap.getCameraPosition().target;
                                mabdaLat = middleMap.latitude;
                                mabdaLng = middleMap.longitude;
                                mabdaButton.setText("مشخص کردن مبدا(مبدا مشخص شده)");
                                mabdaFrame.setVisibility(View.GONE);
                            }
                        });

                    }
                });

        ((MapFragment) getFragmentManager().findFragmentById(R.id.mapMaghsad))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {

                        // The maghsad map follows the same steps as the mabda map, but it attaches
                        // its close-button listener before enabling the my-location layer, so that
                        // listener is set even if the try block below throws.
                        maghsadMap = map;
                        LatLng latLng = new LatLng(defaultLat, defaultLng);
                        CameraPosition position = new CameraPosition.Builder().target(latLng).zoom(12).build();
                        maghsadMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

                        closeMaghsadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LatLng middleMap = maghsadMap.getCameraPosition().target;
                                maghsadLat = middleMap.latitude;
                                maghsadLng = middleMap.longitude;
                                maghsadButton.setText("مشخص کردن مقصد(مقصد مشخص شده)");
                                maghsadFrame.setVisibility(View.GONE);

                            }
                        });

                        try {
                            maghsadMap.setMyLocationEnabled(true);
                            maghsadMap.getUiSettings().setMyLocationButtonEnabled(true);

                            maghsadMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                                @Override
                                public boolean onMyLocationButtonClick() {
                                    Location loc = getRecentLocation();
                                    if (loc != null) {
                                        LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
                                        CameraUpdate c = CameraUpdateFactory.newLatLngZoom(latLng, 13);
                                        maghsadMap.moveCamera(c);

                                        maghsadLat = latLng.latitude;
                                        maghsadLng = latLng.longitude;

                                        maghsadButton.setText("مشخص کردن مقصد(مقصد مشخص شده)");

                                    }
                                    return true;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Errors are cleared first so only the first failing check shows an error; checks run name,
     * phone, vehicle, mabda address, then maghsad address, and submission happens only when all
     * pass.
     */
    private void validateForm() {

        nameLayout.setErrorEnabled(false);
        telLayout.setErrorEnabled(false);
        addressLayout.setErrorEnabled(false);
        maghsadAddressLayout.setErrorEnabled(false);

        // A field needs at least 3 characters, so "ab" is rejected and "abc" passes; the checks
        // are on length only, not content.
        if (nameInput.getText().length() < 3) {
            nameLayout.setError("تکمیل نمودن این کادر الزامی است");
            nameInput.requestFocus();
        } else if (telInput.getText().length() < 3) {
            telLayout.setError("تکمیل نمودن این کادر الزامی است");
            telInput.requestFocus();
        }  else if (vehicleSpinner.getSelectedItemPosition() <= 0) {
            ToastHelper.show(this, "وسلیه نقلیه را مشخص کنید");

        }else if (addressInput.getText().length() < 3) {
            addressLayout.setError("تکمیل نمودن این کادر الزامی است");
            addressInput.requestFocus();
        } else if (maghsadAddressInput.getText().length() < 3) {
            maghsadAddressLayout.setError("تکمیل نمودن این کادر الزامی است");
            maghsadAddressInput.requestFocus();
        } else {
            submitRequest();
        }

    }

    private void submitRequest() {

        // CityInfo supplies the city id and name stored for this device; it is built fresh on each
        // submit.
        CityInfo ct = new CityInfo(this);

        // Uri.Builder is used only for its query encoding: getEncodedQuery yields a
        // percent-encoded "submit=true&uid=...&address_maghsad=..." string that becomes the POST
        // body.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("submit", "true")
                .appendQueryParameter("uid", AppHelper.getUserId(this))
                .appendQueryParameter("cityId", ct.cityId)
                .appendQueryParameter("city", ct.cityName)
                .appendQueryParameter("lat1", String.valueOf(mabdaLat))
                .appendQueryParameter("longT1", String.valueOf(mabdaLng))
                .appendQueryParameter("lat2", String.valueOf(maghsadLat))
                .appendQueryParameter("longT2", String.valueOf(maghsadLng))
                .appendQueryParameter("peyk_vasayel_naghliye", peykIds[vehicleSpinner.getSelectedItemPosition()])
                .appendQueryParameter("name", nameInput.getText().toString())
                .appendQueryParameter("tel", telInput.getText().toString())
                .appendQueryParameter("catid", AppHelper.getCatId(this))
                .appendQueryParameter("address", addressInput.getText().toString())
                .appendQueryParameter("address_maghsad", maghsadAddressInput.getText().toString());
        String query = builder.build().getEncodedQuery();

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String res) {
                // As with the GET requests, only the literal "errordade" counts as failure; any
                // other reply is treated as success.
                if (res.equals("errordade")) {
                    ToastHelper.show(getApplicationContext(),getString(R.string.error_dade));
                } else {

                    // These keys are the same ones bindViews reads, so the next visit prefills the
                    // form with what was just sent; commit writes synchronously before the toast
                    // and navigation.
                    SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putString("address_peykeq", addressInput.getText().toString());
                    editor.putString("maghsad", maghsadAddressInput.getText().toString());
                    editor.putString("name_peykeq", nameInput.getText().toString());
                    editor.putString("tel_peykeq", telInput.getText().toString());
                    editor.commit();

                    ToastHelper.show(PeykReq.this, "درخواست شما با موفقیت ثبت شد");
                    // Home is started on top without finishing this screen, so this form stays in
                    // the back stack.
                    Intent i = new Intent(PeykReq.this, Home.class);
                    startActivity(i);
                }
            }
        };

        // The POST goes to peyk_request.php; the true flag is passed through to JsonPostTask.
        new JsonPostTask(listener, true, this, "", query).execute(ApiConfig.baseUrl + "/peyk_request.php");
    }

    private void setupToolbar() {

        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        AppHelper helper = new AppHelper(this);
        helper.setTitle("درخواست وسیله نقلیه");
        helper.setupNavigation();
        // The basket icon and purchase counter from the shared toolbar are hidden on this screen.
        findViewById(R.id.img_sabad).setVisibility(View.GONE);
        findViewById(R.id.text_numkharid).setVisibility(View.GONE);
    }

    private void bindViews() {

        // One typeface is loaded once and applied to every button, input and input layout below.
        typeface = AppHelper.getTypeface(this);

        // Both pointer images are raised above their map fragments so the centre marker stays
        // visible while the map is panned.
        findViewById(R.id.imgpointer).bringToFront();
        findViewById(R.id.imgpointer_mabda).bringToFront();
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        mabdaFrame = (FrameLayout) findViewById(R.id.fr_mabda);
        maghsadFrame = (FrameLayout) findViewById(R.id.fr_maghsad);

        closeMabdaButton = (Button) findViewById(R.id.bt_close_mabda);
        closeMabdaButton.setTypeface(typeface);

        closeMaghsadButton = (Button) findViewById(R.id.bt_close_maghsad);
        closeMaghsadButton.setTypeface(typeface);

        vehicleSpinner = (Spinner) findViewById(R.id.sp_vasayelnaghliye);

        nameInput = (EditText) findViewById(R.id.name);
        nameInput.setTypeface(typeface);
        // An empty string is the default when nothing has been saved, so on a first visit the
        // fields start blank.
        nameInput.setText(prefs.getString("name_peykeq", ""));

        telInput = (EditText) findViewById(R.id.tel);
        telInput.setTypeface(typeface);
        telInput.setText(prefs.getString("tel_peykeq", ""));

        addressInput = (EditText) findViewById(R.id.address);
        addressInput.setTypeface(typeface);
        addressInput.setText(prefs.getString("address_peykeq", ""));

        maghsadAddressInput = (EditText) findViewById(R.id.address_maghsad);
        maghsadAddressInput.setTypeface(typeface);
        maghsadAddressInput.setText(prefs.getString("maghsad", ""));

        nameLayout = (TextInputLayout) findViewById(R.id.ln_name);
        nameLayout.setTypeface(typeface);

        telLayout = (TextInputLayout) findViewById(R.id.ln_tel);
        telLayout.setTypeface(typeface);

        addressLayout = (TextInputLayout) findViewById(R.id.ln_address);
        addressLayout.setTypeface(typeface);

        maghsadAddressLayout = (TextInputLayout) findViewById(R.id.ln_address_maghsad);
        maghsadAddressLayout.setTypeface(typeface);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setTypeface(typeface);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateForm();
            }
        });


        mabdaButton = (Button) findViewById(R.id.bt_mabda);
        mabdaButton.setTypeface(typeface);
        // Opening a map only shows its overlay; the coordinates change only when the user confirms
        // with the close button or the my-location button.
        mabdaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mabdaFrame.setVisibility(View.VISIBLE);
            }
        });

        maghsadButton = (Button) findViewById(R.id.bt_maghsad);
        maghsadButton.setTypeface(typeface);
        maghsadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maghsadFrame.setVisibility(View.VISIBLE);
            }
        });


    }

    private final int PERMISSION_ACCESS_GPS = 1;

    private void enableGps() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Returns without registering if neither fine nor coarse permission is granted; onResume
        // asks for permission in that case and this method runs again when it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A minimum time and distance of 0 ask for every GPS fix; the single gpsListener field
        // means a repeat call replaces the earlier registration instead of adding another.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);

        boolean isGpsProviderEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The prompt appears only when the GPS provider is switched off; updates are still
        // registered above so fixes can arrive once it is turned on.
        if (!isGpsProviderEnabled) {

            AlertDialog alert;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder
                    .setMessage(getString(R.string.location_is_off_would_like_to_turn_on))
                    .setPositiveButton(getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // close the dialog and open the location settings if GPS is still off
                                    dialog.cancel();
                                    // The provider state is checked again at click time because
                                    // the user may have turned GPS on while the dialog was open.
                                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                    boolean isGpsProviderEnabled = manager
                                            .isProviderEnabled(LocationManager.GPS_PROVIDER);

                                    if (!isGpsProviderEnabled) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }

                                }
                            })
                    .setNegativeButton(getString(R.string.kheyr),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });

            alert = alertDialogBuilder.show();
            // The dialog's message view is fetched only after show(), once the view exists, and
            // aligned right.
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setGravity(Gravity.RIGHT);
        }

    }

    /**
     * Picks the last known fix with the smallest accuracy radius among enabled providers; for
     * example, fixes of 50 m and 20 m give the 20 m one. Returns null when no provider has a fix.
     */
    private Location getMostAccurateLastLocation() {
        // Also assigns the locationManager field, the only place in this screen that sets it.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null) {
                bestLocation = l;
            } else if (l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Prefers the GPS fix, compared by time with the network fix. If GPS has no fix, the most
     * accurate fix from any enabled provider is returned at once if one exists. Returns null only
     * when nothing is known, which the map callbacks check for.
     */
    private Location getRecentLocation() {
        LocationManager locationManager = (LocationManager)
                this.getSystemService(Context.LOCATION_SERVICE);
        Location locationGps = locationManager.getLastKnownLocation(
                LocationManager.GPS_PROVIDER);
        Location locationNetwork = locationManager.getLastKnownLocation(
                LocationManager.NETWORK_PROVIDER);

        long GPSLocationTime = 0;

        if (null != locationGps) {
            GPSLocationTime = locationGps.getTime();
        } else {
            locationGps = getMostAccurateLastLocation();
            if (null != locationGps) {
                return locationGps;
            }
        }

        long NetLocationTime = 0;

        if (null != locationNetwork) {
            NetLocationTime = locationNetwork.getTime();
        }

        // If network has no fix, the GPS value is returned, which may be null.
        if (null == locationNetwork) {
            return locationGps;
        } else if (0 < GPSLocationTime - NetLocationTime) {
            return locationGps;
        } else {
            return locationNetwork;
        }
    }


    private void loadPeykList() {

        long min_num = 1000000000;
        long max_num = 9999999999L;
        // Same 1000000000 to 9999999999 range as the order screen, but floor is applied before
        // adding the minimum; for example, 0.25 gives 2250000000 + 1000000000 = 3250000000.
        long n = (long) (Math.floor(Math.random() * (max_num - min_num + 1))) + min_num;

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.show(getApplicationContext(), getString(R.string.problemload));
                } else {

                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        JSONArray array = obj.optJSONArray("peyks");
                        // Both arrays are reallocated at the reply's length, so they always hold
                        // exactly the entries of the latest response.
                        peykNames = new String[array.length()];
                        peykIds = new String[array.length()];

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject ob = array.optJSONObject(i);

                            // optString gives an empty string for a missing id or name, so a
                            // malformed entry still takes a spinner slot.
                            peykIds[i] = ob.optString("id");
                            peykNames[i] = ob.optString("name");
                        }

                        PeykSpinnerAdapter adapter = new PeykSpinnerAdapter(PeykReq.this, R.layout.simple_spinner, peykNames);
                        vehicleSpinner.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastHelper.show(getApplicationContext(), getString(R.string.problemload));
                    }
                }
            }
        };

        new JsonGetTask(listener, true, PeykReq.this, "").execute(ApiConfig.baseUrl + "/getPeyks.php?n=" + n);
    }

    /**
     * These overlay closers only hide the frame and record no coordinates, unlike the close
     * buttons wired in setupMaps.
     */
    public void close_mabsad(View v) {
        mabdaFrame.setVisibility(View.GONE);
    }

    public void close_mahgsad(View v) {
        maghsadFrame.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open map overlay, checking mabda before maghsad, and leaves the
        // screen only when neither is visible.
        if (mabdaFrame.getVisibility() == View.VISIBLE)
            mabdaFrame.setVisibility(View.GONE);
        else if (maghsadFrame.getVisibility() == View.VISIBLE)
            maghsadFrame.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peykreq);
        // bindViews must run before setupMaps, because the map callbacks use the close buttons,
        // frames and location buttons it looks up.
        bindViews();
        setupToolbar();
        loadPeykList();
        setupMaps();

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {

        // Only request code 1 from onResume is handled; other codes are ignored.
        switch (requestCode) {
            case PERMISSION_ACCESS_GPS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    enableGps();
                    // Rebuilding the maps reruns setMyLocationEnabled now that permission exists,
                    // since the first attempt may have thrown.
                    setupMaps(); // the maps' my-location buttons need the permission

                } else {
                    ToastHelper.show(this, getString(R.string.gps_permission_denied));
                }

                return;
        }

    }

    @Override
    protected void onPause() {
        // Removing updates here pairs with the request in enableGps, which onResume triggers
        // again, so updates run only while the screen is in the foreground.
        super.onPause();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 the check short-circuits and enableGps runs directly; on newer versions
        // permission is requested only when neither location permission is held, and then only
        // fine location is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_ACCESS_GPS);
        } else {
            enableGps();
        }
    }
}
