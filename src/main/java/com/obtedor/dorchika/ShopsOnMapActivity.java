/*
 * Shows shops as image markers on a map, follows the device location, and lets the user open, rate
 * or call a shop, or ask the server for a nearby one. onCreate requests location permission and
 * the map; onMapReady connects the location client and fetches a default camera position, and only
 * then does loadShops download the list that addShopMarkers draws. The first accepted location fix
 * in onLocationChanged redraws the shop markers from the cached JSON, adds a user marker and
 * stores the coordinates that checkNearbyShops posts. Tapping a shop marker lets the info window
 * adapter match its tag to a Shop and fill the details panel.
 */
package com.obtedor.dorchika;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;

import z6.JsonGetTask;
import z6.JsonPostTask;
import z6.ApiConfig;
import z6.ResponseListener;
import utils.Shop;
import utils.ShopOptionListener;
import utils.ShopOptionsDialog;
import z6.ToastHelper;

/**
 * Acts as its own map-ready callback, location-client connection callback and location listener,
 * so the map, the GoogleApiClient and the marker state all live in these fields and are reached
 * from those callbacks.
 */
public class ShopsOnMapActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {

    /**
     * Panel holding the shop details; showShopDetails makes it visible and a tap on empty map
     * hides it again.
     */
    private FrameLayout detailsFrame;
    Typeface typeface;
    GoogleMap googleMap;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Marker userMarker;
    /**
     * userLatLng is shared scratch state: addShopMarkers overwrites it with each shop position,
     * and onConnected and onLocationChanged overwrite it with the device position. cameraTarget is
     * written by the camera-idle listener.
     */
    LatLng userLatLng, cameraTarget;
    MapFragment mapFragment;
    MarkerOptions userMarkerOptions;

    /**
     * Raw shop list response kept by loadShops so that onLocationChanged can rebuild the shop
     * markers after clearing the map.
     */
    String shopsJson;

    /**
     * Parsed shops; the info window adapter and click listener search it by id to match a marker
     * tag, so it must be filled before a marker is tapped.
     */
    List<Shop> shops;
    /**
     * Compared against each fix in onLocationChanged; both coordinates must differ from these for
     * the fix to be handled.
     */
    Double lastLatitude = 0.0, lastLongitude = 0.0;
    /**
     * Device coordinates recorded by the first handled fix; a latitude of 0.0 is read by
     * submitLocation as no location yet.
     */
    private Double userLatitude = 0.0, userLongitude = 0.0;
    /**
     * Zoom used for camera moves, updated to the user's current zoom whenever the camera stops.
     */
    float zoomLevel = 15;
    /**
     * Fallback camera centre, replaced by the server values in onMapReady when they are present.
     */
    Double defaultLatitude = 30.562, defaultLongitude = 49.1727;
    /**
     * Makes onLocationChanged redraw and recentre only for the first accepted fix.
     */
    Boolean isFirstLocation = true;


    /**
     * Sends a like or dislike vote for a shop with a GET request; type is "like" or "disLike" from
     * the details panel buttons. A user id of "0" counts as no signed-in user, so nothing is sent
     * and a toast explains why.
     */
    private void sendLikeOrDislike(final String id, String type) {


        if (AppHelper.getUserId(this).equals("0")) {
            ToastHelper.show(this, getString(R.string.only_users_can_do_that));
        } else {
            // Random number from 1000000000 to 9999999999 added as n, so each request URL differs;
            // for example Math.random() of 0.5 gives floor(4.5E9) + 1E9 = 5500000000.
            long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
            new JsonGetTask(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // "errordade" is treated as a failed request. A reply containing "#err"
                    // carries a server message that is shown without the marker, and any other
                    // reply is ignored, so the like and dislike counts on screen are not updated
                    // here.
                    if (response.equals("errordade")) {
                        ToastHelper.show(ShopsOnMapActivity.this, getString(R.string.problemload));
                    } else {
                        if (response.contains("#err")) {
                            ToastHelper.show(ShopsOnMapActivity.this, response.replace("#err", ""));
                        }

                    }


                }
            }, false, this, "").execute(ApiConfig.baseUrl + "/getLikeDislike.php" + "?n=" +
                    n + "&uid=" + AppHelper.getUserId(this) + "&what=" + type + "&id=" + id);
        }

    }


    /**
     * Binds the details panel and, on Android 6.0 or later, asks for fine location when neither
     * coarse nor fine is held. It then starts loading the map without waiting for the answer; a
     * later grant re-runs initMap through onRequestPermissionsResult.
     */
    private void setupViews() {
        detailsFrame = findViewById(R.id.fm_item_details);
        // Check permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }

        }

        initMap();
    }

    /**
     * Draws one marker per shop. A null json keeps the previously parsed shops, which lets callers
     * redraw from state; if nothing was ever parsed, nothing is drawn.
     */
    private void addShopMarkers(String json) {

        if (json != null) {
            shops = AppHelper.parseShops(json);
        }


        if (shops != null) {
            for (int i = 0; i < shops.size(); i++) {
                final Shop shop = shops.get(i);

                // Latitude and longitude arrive as strings; parseDouble throws on a non-numeric
                // value and nothing here catches it, so the exception leaves addShopMarkers and
                // the remaining shops get no marker.
                userLatLng = new LatLng(Double.parseDouble(shop.getLatitude()),
                        Double.parseDouble(shop.getLongitude()));
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(userLatLng);
                markerOptions.title(shop.getTitle());
                // The marker is added right away with the default pin; the shop image replaces the
                // icon later, when Glide finishes loading.
                final Marker marker = googleMap.addMarker(markerOptions);
                try {


                    // The image loads asynchronously. The catch only covers exceptions thrown
                    // while building or starting the request, in which case the marker gets a
                    // default pin with hue 120; a download that fails later leaves the default
                    // pin.
                    Glide
                            .with(this)
                            .asBitmap()
                            .load(ApiConfig.baseUrl + "Opitures/" + shop.getImageUrl())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {


                                    // Scales the image to 120 by 120 pixels without filtering,
                                    // whatever its aspect ratio, so every shop icon has the same
                                    // size.
                                    Bitmap customMarker = Bitmap.createScaledBitmap(resource, 120, 120, false);
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(customMarker));


                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } catch (Exception e) {
                    marker.setIcon(BitmapDescriptorFactory.defaultMarker(120));
                }

                // The shop id stored as the tag is how marker clicks and the info window adapter
                // find the Shop again; the user marker has no tag.
                marker.setTag(shop.getId());


            }
        }

    }

    /**
     * Installs the toolbar as the action bar before AppHelper sets its title, back button and
     * font.
     */
    private void setupToolbar() {
        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        AppHelper appHelper = new AppHelper(this);
        appHelper.setTitle(getString(R.string.nearby_stores));
        appHelper.setupBackButton();
        appHelper.applyFont();
    }

    /**
     * Fills the shared details panel for the tapped shop and rebinds every click listener. Each
     * call replaces the previous shop's listeners, so taps always act on the shop shown last.
     * Called from the info window adapter.
     */
    private void showShopDetails(final Shop shop) {
        detailsFrame.setVisibility(View.VISIBLE);
        findViewById(R.id.ln_item_shops).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(ShopsOnMapActivity.this, ShopInfo.class);
                intent.putExtra("shopId", shop.getId());

                startActivity(intent);
            }

        });

        LinearLayout ln_comment = (LinearLayout) findViewById(R.id.ln_comment);
        LinearLayout ln_like = (LinearLayout) findViewById(R.id.ln_like);
        LinearLayout ln_dis_like = (LinearLayout) findViewById(R.id.ln_dis_like);

        ImageView img_tatil = (ImageView) findViewById(R.id.img_tatil);
        TextView tv_likes = (TextView) findViewById(R.id.tv_likes);
        tv_likes.setTypeface(typeface);
        TextView tv_dis_likes = (TextView) findViewById(R.id.tv_dis_likes);
        tv_dis_likes.setTypeface(typeface);
        TextView tv_free_peyk = (TextView) findViewById(R.id.tv_free_peyk);
        tv_free_peyk.setTypeface(typeface);
        TextView tv_tatils = (TextView) findViewById(R.id.tv_tatils);
        tv_tatils.setTypeface(typeface);
        TextView tv_tatil = (TextView) findViewById(R.id.tv_tatil);
        tv_tatil.setTypeface(typeface);
        TextView tv_time_left = (TextView) findViewById(R.id.tv_time_left);
        tv_time_left.setTypeface(typeface);
        TextView tv_comment = (TextView) findViewById(R.id.tv_comment);
        tv_comment.setTypeface(typeface);
        TextView onvan = (TextView) findViewById(R.id.onvan);
        onvan.setTypeface(typeface);
        onvan.setSelected(true);
        TextView time_deliver = (TextView) findViewById(R.id.time_deliver);
        time_deliver.setTypeface(typeface);
        TextView address = (TextView) findViewById(R.id.address);
        address.setTypeface(typeface);
        TextView tozih = (TextView) findViewById(R.id.tozih);
        tozih.setTypeface(typeface);

        ImageView imgitem = (ImageView) findViewById(R.id.img);


        ImageView img_shopitem_statld = (ImageView) findViewById(R.id.tv_open_close);
        TextView img_shopitem_info = (TextView) findViewById(R.id.img_shopitem_info);
        tozih.setTypeface(typeface);

        TextView tv_shops_stat = (TextView) findViewById(R.id.tv_shops_paziresh);
        tv_shops_stat.setTypeface(typeface);
        TextView tv_shops_startprice = (TextView) findViewById(R.id.tv_shops_startpricefrom);
        tv_shops_startprice.setTypeface(typeface);
        TextView tv_shops_address = (TextView) findViewById(R.id.tv_shops_address);
        tv_shops_address.setTypeface(typeface);
        TextView tv_shops_deliver_time = (TextView) findViewById(R.id.tv_shops_zamanersal);
        tv_shops_deliver_time.setTypeface(typeface);

        ImageView img_shops_stat = (ImageView) findViewById(R.id.img_shops_stat);

        LinearLayout ln_avr_del_time = (LinearLayout) findViewById(R.id.ln_avr_del_time);


        // Status row: a shop that is not open or is on holiday gets the closed image and the
        // preparation-hours text; otherwise it gets the open image and a fixed label. Example:
        // openStatus 1 with holidayStatus 1 takes the closed branch, then the next check replaces
        // the text with the holiday label.
        if (shop.getOpenStatus() == 0 || shop.getHolidayStatus() == 1) {
            Glide.with(this).asDrawable().load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shops_stat);
            tv_shops_stat.setText(shop.getPreparationHours());
        } else {
            Glide.with(this).asDrawable().load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shops_stat);
            tv_shops_stat.setText("آماده پذیرش سفارش");
        }
        if (shop.getHolidayStatus() == 1) {
            tv_shops_stat.setText("تعطیل");

        }

        // The text between the fixed prefix and suffix is formatTime applied to getOpenTime.
        tv_shops_startprice.setText("شروع سفارش از " + AppHelper.formatTime(shop.getOpenTime()) + " تومان");
        tv_shops_address.setText(shop.getAddress());
        // The delivery row appears only for values longer than three characters; for example "45"
        // hides it while "30-45" shows it.
        if (shop.getDeliveryTime().length() > 3) {
            ln_avr_del_time.setVisibility(View.VISIBLE);
            tv_shops_deliver_time.setText(shop.getDeliveryTime());
        } else
            ln_avr_del_time.setVisibility(View.GONE);

        findViewById(R.id.imglike).setVisibility(View.INVISIBLE);

        onvan.setText(shop.getTitle());
        tozih.setText("");
        time_deliver.setText(shop.getDeliveryTimeText());
        address.setText(shop.getAddress());

        String imageUrl = shop.getImageUrl();


        // An image name of five characters or fewer falls back to the launcher icon.
        if (imageUrl.length() > 5) {
            Glide
                    .with(this)
                    .load(ApiConfig.baseUrl + "Opitures/" + imageUrl)
                    .into(imgitem);
        } else {
            imgitem.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));
        }


        // Both extra labels start hidden so that leftovers from a previously shown shop do not
        // stay visible. Unlike the status row above, this block depends on openStatus alone, so an
        // open shop on holiday shows the open image here.
        tv_tatils.setVisibility(View.GONE);
        tv_time_left.setVisibility(View.GONE);
        if (shop.getOpenStatus() == 0) {
            Glide.with(this).asDrawable().load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shopitem_statld);


            img_tatil.setVisibility(View.VISIBLE);
            tv_tatil.setVisibility(View.VISIBLE);
            tv_tatil.setText(shop.getPreparationHours());

            // A closed shop shows the holiday label when it is on holiday. Otherwise it shows a
            // time-left line, with the hours highlighted in HTML when they are not "0" and the
            // some-minutes text when they are.
            if (shop.getHolidayStatus() == 1) {

                tv_tatils.setVisibility(View.VISIBLE);
            } else {
                tv_time_left.setVisibility(View.VISIBLE);

                if (!shop.getPreparationHours().equals("0")) {
                    tv_time_left.setText(Html.fromHtml(getString(R.string.from) + "<font color='#FA8E03'>" + shop.getPreparationHours() + getString(R.string.hour) + "</font> " + getString(R.string.accept_orders)));
                } else {
                    tv_time_left.setText(Html.fromHtml(getString(R.string.from) + getString(R.string.accept_orders_in_some_mins)));
                }
            }

        } else {
            Glide.with(this).asDrawable().load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shopitem_statld);

            img_tatil.setVisibility(View.GONE);
            tv_tatil.setVisibility(View.GONE);
        }


        img_shopitem_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopOptionsDialog dialog;

                // The dialog gets the shop's phone number; option 1 is the call choice and
                // triggers callShop, and other options do nothing.
                dialog = new ShopOptionsDialog(ShopsOnMapActivity.this, "", shop.getPhone());
                dialog.setType(ShopOptionsDialog.TYPE_CALL);
                dialog.setOptionListener(new ShopOptionListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        if (option == 1) {
                            dialog.callShop();
                        }

                    }
                });
                dialog.show();
            }
        });


        tv_comment.setText("" + shop.getCommentCount());
        ln_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ShopsOnMapActivity.this,
                        Comments.class);

                i.putExtra("admins", "admin");
                // Comments receives the id as an int; parseInt throws when the shop id is not an
                // integer.
                i.putExtra("id", Integer.parseInt(shop.getId()));
                i.putExtra("onvan", shop.getTitle());
                startActivity(i);

            }
        });

        tv_likes.setText("" + shop.getLikeCount());


        tv_dis_likes.setText("" + shop.getDislikeCount());


        ln_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendLikeOrDislike(shop.getId(), "like");
            }
        });

        ln_dis_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sendLikeOrDislike(shop.getId(), "disLike");
            }
        });

        tv_free_peyk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHelper.requestFreeCourier(ShopsOnMapActivity.this, shop.getId());
            }
        });

    }

    /**
     * Looks up the map fragment and requests the map, which arrives in onMapReady. Runs at start
     * and again after permission is granted, so onMapReady must handle a second call.
     */
    private void initMap() {

        // Initiating Mapfragment
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);


        mapFragment.getMapAsync(this);
    }

    /**
     * Posts the stored user coordinates to the shops endpoint and reacts to the single result. The
     * body is form-encoded; for example userLatitude 12.5 and userLongitude 34.25 give
     * "lat=12.5&lon=34.25".
     */
    private void checkNearbyShops() {

        long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("lat", String.valueOf(userLatitude))
                .appendQueryParameter("lon", String.valueOf(userLongitude));

        final String query = builder.build().getEncodedQuery();

        new JsonPostTask(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.show(getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        // optString returns "" for a missing key, so absent fields go through the
                        // length checks below instead of throwing.
                        String id = resJson.optString("id");

                        String errMs = resJson.optString("err");
                        // The error message is checked first: one longer than five characters is
                        // shown in a right-aligned dialog. Otherwise an empty id means no shop
                        // nearby, and any other id opens that shop.
                        if (errMs.length() > 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ShopsOnMapActivity.this);
                            builder.setMessage(errMs);
                            builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // The dialog's views exist only after show(), so gravity and font are
                            // applied afterwards.
                            AlertDialog dialog = builder.show();
                            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                            textView.setGravity(Gravity.RIGHT);
                            textView.setTypeface(typeface);

                            Button btnPositive = (Button) dialog.findViewById(android.R.id.button1);
                            Button btnNegative = (Button) dialog.findViewById(android.R.id.button2);
                            btnPositive.setTypeface(typeface);
                            btnNegative.setTypeface(typeface);

                        } else if (id.length() <= 0) {
                            ToastHelper.show(ShopsOnMapActivity.this, getString(R.string.no_store_nearby));
                        } else {
                            AppHelper.openShop(ShopsOnMapActivity.this, id);
                        }

                    } catch (JSONException e) {
                        // A reply that is not JSON is only logged; the user sees nothing.
                        e.printStackTrace();
                    }


                }


            }
        }, true, this, "", query).execute(ApiConfig.baseUrl + "/sellers/getShops.php" + "?n=" +
                n);
    }

    /**
     * Downloads all shops for the map and caches the text in shopsJson before drawing, so a later
     * redraw in onLocationChanged uses the same list.
     */
    private void loadShops() {


        long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.show(getApplicationContext(), getString(R.string.error_dade));
                } else {
                    shopsJson = response;
                    addShopMarkers(response);
                }

            }
        }, true, this, "").execute(ApiConfig.baseUrl + "/sellers/getShops.php" + "?n=" +
                n + "&mapAct=true");


    }

    /**
     * Only the GPS provider is checked; when it is off, a right-aligned dialog offers to open the
     * location settings. Errors are logged and swallowed.
     */
    private void checkGpsEnabled() {
        try {
            LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // If GPS is off, offer to open the location settings
            if (!enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.location_is_off_want_to_turn_on));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        // GPS is checked again on tap, because it may have been switched on while
                        // the dialog was open.
                        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.kheyr), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.show();
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setGravity(Gravity.RIGHT);
                textView.setTypeface(typeface);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fallback used when there is no last known location: asks for a fix every second, delivered
     * to onLocationChanged. Exceptions are logged.
     */
    protected void requestLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                    LocationRequest.create().setInterval(1000).setFastestInterval(1000), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Keeps the map, rebuilds and connects the location client, then fetches the server's default
     * location; everything else in map setup depends on that reply.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // ready again after the location permission is granted: start over without the old markers and client
        googleMap.clear();
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        buildApiClient();
        googleApiClient.connect();

        long n = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // On "errordade" none of the following runs: the camera does not move, no shops
                // load and no marker listeners are set.
                if (!response.equals("errordade")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Server coordinates replace the defaults only when lat has more than
                        // three characters; parse errors are swallowed and the current defaults
                        // stay.
                        if (jsonObject.optString("lat").length() > 3) {
                            defaultLatitude = Double.parseDouble(jsonObject.optString("lat"));
                            defaultLongitude = Double.parseDouble(jsonObject.optString("lon"));
                        }
                    } catch (Exception e) {
                    }
                    if (ShopsOnMapActivity.this.googleMap != null) {
                        LatLng defaultLocation = new LatLng(defaultLatitude, defaultLongitude);
                        ShopsOnMapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, zoomLevel));
                        // Remembers zoom and target whenever the camera stops, so
                        // onLocationChanged recentres at the user's own zoom.
                        ShopsOnMapActivity.this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                CameraPosition cameraPosition = ShopsOnMapActivity.this.googleMap.getCameraPosition();
                                zoomLevel = cameraPosition.zoom;
                                cameraTarget = ShopsOnMapActivity.this.googleMap.getCameraPosition().target;
                            }
                        });
                        // Shops are requested only once the default-location reply has arrived, so
                        // the camera has already moved to the default centre.
                        loadShops();
                        ShopsOnMapActivity.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(LatLng latLng) {
                                detailsFrame.setVisibility(View.GONE);
                            }
                        });
                        // Tagged markers open their info window, which runs the adapter below;
                        // returning false keeps the map's default click handling as well.
                        ShopsOnMapActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                try {
                                    if (marker.getTag() != null && marker.getTag().toString() != null) {
                                        marker.showInfoWindow();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        });


                        // Both methods return null, so the map draws its default window;
                        // getInfoContents only serves to find the tapped shop by tag and fill the
                        // details panel.
                        ShopsOnMapActivity.this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker args) {
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker args) {

                                if (args.getTag() != null && args.getTag().toString() != null) {
                                    Shop shop = new Shop();
                                    for (int i = 0; i < shops.size(); i++) {
                                        if (shops.get(i).getId().equals(args.getTag().toString())) {
                                            shop = shops.get(i);
                                            showShopDetails(shop);
                                            return null;
                                        }
                                    }
                                }

                                return null;
                            }
                        });

                        ShopsOnMapActivity.this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {

                                marker.getTag().toString();

                                for (int i = 0; i < shops.size(); i++) {
                                    if (shops.get(i).getId().equals(marker.getTag().toString())) {
                                        shops.get(i).getTitle();
                                        break;
                                    }
                                }

                            }
                        });
                    }

                    // The my-location layer is turned on only while a location permission is held,
                    // because setMyLocationEnabled requires one.
                    if (ContextCompat.checkSelfPermission(ShopsOnMapActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(ShopsOnMapActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        ShopsOnMapActivity.this.googleMap.setMyLocationEnabled(true);
                    }

                }
            }
        }, false, this, "").execute(ApiConfig.baseUrl + "/getDefLocation.php" + "?n=" +
                n);
    }

    /**
     * Runs once the client connects. With a last known location it stores that in userLatLng and
     * starts balanced-power updates every second for moves of 0.1 m or more; without one it falls
     * back to requestLocationUpdates. Either way, fixes reach onLocationChanged.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;
            Location location = fusedLocationProviderApi.getLastLocation(googleApiClient);
            if (location == null) {
                requestLocationUpdates();
            } else {
                userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                locationRequest = new LocationRequest();
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                locationRequest.setSmallestDisplacement(0.1F);

                fusedLocationProviderApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
            // The my-location button first offers to enable GPS; returning false lets the map
            // still centre on the user.
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    checkGpsEnabled();
                    return false;
                }
            });
        }

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Window features must be requested before setContentView. typeface is loaded before
     * checkGpsEnabled because its dialog uses it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.map_activity);

        typeface = AppHelper.getTypeface(this);
        setupViews();
        checkGpsEnabled();
        setupToolbar();

    }

    /**
     * Only the first fix that differs from lastLatitude and lastLongitude in both coordinates is
     * handled. Clearing the map also removes the shop markers, so they are redrawn from the cached
     * list before the user marker with hue 300 is added and the camera moves to it at the
     * remembered zoom.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (lastLatitude != location.getLatitude() && lastLongitude != location.getLongitude()) {
            if (isFirstLocation) {
                googleMap.clear();
                addShopMarkers(shopsJson);
                if (userMarker != null) {
                    userMarker.remove();
                }

                userLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(userLatLng);
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(300.0F));
                userMarker = googleMap.addMarker(markerOptions);

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLatLng, zoomLevel));
                isFirstLocation = false;

                if (userMarkerOptions != null) {
                    googleMap.addMarker(userMarkerOptions);
                }

                // These are the coordinates that submitLocation checks and checkNearbyShops posts.
                userLatitude = location.getLatitude();
                userLongitude = location.getLongitude();
            }
        }

    }

    /**
     * Code 1 is the request from setupViews; a grant re-runs initMap, so onMapReady runs again now
     * that the location layer is allowed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMap();
                } else {
                    // Permission Denied
                    ToastHelper.show(this, getString(R.string.gps_permission_denied));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The client is null until onMapReady builds it, so on the first start it connects only
     * through onMapReady.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Disconnecting stops the location updates; onStart reconnects, and onConnected then starts
     * them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. A recorded location is required before the
     * server is asked for a nearby shop.
     */
    public void submitLocation(View view) {
        if (userLatitude == 0.0) {
            ToastHelper.show(this, getString(R.string.specify_your_location));
        } else {
            checkNearbyShops();
        }
    }

    /**
     * Registers this activity for connection results and adds the LocationServices API; onMapReady
     * calls it before connect().
     */
    protected synchronized void buildApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }
}
