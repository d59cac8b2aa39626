/*
 * Shows a shorter shop profile from the same full shop record, fetched with the shop id from the
 * intent while a loading dialog is up. It fills the name, category, minorder and postprice values,
 * address, two HTML text blocks, the logo and an optional map. Parsing happens once in
 * showShopDetails, and its captured JSON object backs the routing tap. readIntentExtras has to run
 * before loadShopInfo, since the URL uses shopId and the error path dismisses the dialog.
 */
package com.obtedor.dorchika;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.dorchika.Util.WorkaroundMapFragment;

import org.json.JSONException;
import org.json.JSONObject;

import z6.JsonGetTask;
import z6.ApiConfig;
import z6.LoadingDialog;
import z6.ToastHelper;
import z6.ResponseListener;

public class ShopInfo_new extends AppCompatActivity {
    /**
     * Null when the intent carries no extras; the request URL then contains "null" as the id.
     */
    String shopId;
    LoadingDialog progressHelper;
    private SupportMapFragment mapFragment;
    private ScrollView scrollView;
    private void readIntentExtras() {
        // ---show the Indeterminate Progress Dialog---
        progressHelper = new LoadingDialog(ShopInfo_new.this);
        progressHelper.show("");
        // ----read the information----
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shopId = extras.getString("shopId");
        }
    }

    private void loadShopInfo(){
        // n is a random number from 1000000000 to 9999999999, so each load of the same shop uses a
        // distinct URL.
        long Randoms = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {

            @Override
            public void onResponse(String response) {
                // On the "errordade" sentinel a fixed hard-coded message is shown through the
                // application context and the dialog is dismissed. Any other response goes to
                // showShopDetails, which dismisses the dialog itself.
                if (response.equals("errordade")){
                    ToastHelper.show(ShopInfo_new.this.getApplicationContext(), "اتصال به اینترنت را بررسی کنید");
                    progressHelper.dismiss("");

                }else {
                    showShopDetails(response);
                }
            }

        }, true, ShopInfo_new.this, "").execute(ApiConfig.baseUrl + "sellers/getShops.php?fullData=true&id="+shopId+"&n=" + Randoms);

    }

    /**
     * The fragment is looked up and getMapAsync called only while the field is null. When the map
     * is ready, zoom controls are enabled, map touches stop the scroll view from intercepting, and
     * a marker is placed with the camera at zoom 15.
     */
    private void setupMap(String lat , String lon){
        OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                scrollView = (ScrollView)findViewById(R.id.sc_shopinfo);
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_shopinfo);
                // stop the scroll view from taking over the map's touch gestures
                mapFragment.setListener(new WorkaroundMapFragment.MapTouchListener() {
                    @Override
                    public void onTouch() {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }});
                LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                googleMap.addMarker(new MarkerOptions()
                        .position(location)
                        .title("")
                );
                CameraPosition target = new CameraPosition.Builder()
                        .target(location)
                        .zoom(15)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(target));
            }
        };
        if (mapFragment == null) {
            mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_shopinfo);
            mapFragment.getMapAsync(mapReadyCallback);
        }
    }

    /**
     * Parses the response and fills the views; the lookups happen inside the try, so invalid JSON
     * leaves every field unset. The dialog is dismissed after the try, both on success and when a
     * JSONException was caught.
     */
    private void showShopDetails(String shopJson){

        try{
            final JSONObject details = new JSONObject(shopJson);

            ImageView img_shopinfo_logo = (ImageView)findViewById(R.id.img_shopinfo_logo);
            // A logo name longer than four characters loads with a circular crop from the Opitures
            // folder; otherwise the bundled profile drawable is used.
            if (details.optString("logo").length() > 4) {
                Glide.with(ShopInfo_new.this)
                        .load(ApiConfig.baseUrl + "Opitures/" + details.optString("logo"))
                        .circleCrop()
                        .into(img_shopinfo_logo);
            } else {
                img_shopinfo_logo.setImageDrawable(
                        ContextCompat.getDrawable(ShopInfo_new.this, R.drawable.shopinfo_profile)
                );
            }

            ((TextView)findViewById(R.id.tv_shopinfo_name)).setText(details.optString("name"));
            ((TextView)findViewById(R.id.tv_shopinfo_typeprods)).setText(details.optString("catName"));
            ((TextView)findViewById(R.id.tv_shopinfo_minorder)).setText(details.optString("minorder"));
            ((TextView)findViewById(R.id.tv_shopinfo_postprice)).setText(details.optString("postprice"));
            ((TextView)findViewById(R.id.tv_shopinfo_address)).setText(details.optString("address"));

            ((TextView)findViewById(R.id.tv_shopinfo_right)).setText(Html.fromHtml(details.optString("right")));
            ((TextView)findViewById(R.id.tv_shopinfo_left)).setText(Html.fromHtml(details.optString("left")));

            // Coordinates count only when lat exceeds four characters, so "35.70" shows the map
            // and "35.7" hides its container.
            if (details.optString("lat").length() > 4) {
                setupMap(details.optString("lat"), details.optString("lon"));

                ImageView img_shopinfo_routing = (ImageView)findViewById(R.id.img_shopinfo_routing);
                img_shopinfo_routing.bringToFront();
                img_shopinfo_routing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // geo:0,0?q=lat,lon asks a map app to search for the coordinates, for
                        // example geo:0,0?q=35.70,51.40.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q="+ details.optString("lat")+","+details.optString("lon"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                });
            }else{
                findViewById(R.id.ln_shopinfo_map).setVisibility(View.GONE);
            }

        }catch (JSONException e){
            e.printStackTrace();
            ToastHelper.show(ShopInfo_new.this, getString(R.string.problemload));
        }
        progressHelper.dismiss("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before setContentView, as
        // requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopinfonew);
        // readIntentExtras runs first, so shopId and the dialog exist when the request and its
        // callback use them.
        readIntentExtras();
        loadShopInfo();
    }

}
