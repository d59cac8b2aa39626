/*
 * Shows one shop's full profile from a single GET request, using the shop id passed as an intent
 * extra while a loading dialog is up. The response is parsed once into a JSONObject that every
 * click listener reads later, so all buttons act on the data from that one load. The gallery, map,
 * contact actions, social links and logo are each filled from optional keys, and a missing value
 * dims or hides its view. Tapping like or dislike sends a second request whose reply overwrites
 * the two counters the first load set. readIntentExtras must run before loadShopInfo, because the
 * request URL and its callback use shopId and the dialog.
 */
package com.obtedor.dorchika;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtedor.dorchika.Util.WorkaroundMapFragment;

import ir.viewpagerindicator.CirclePageIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;
import helpers.ImagePagerAdapter;

import z6.JsonGetTask;
import z6.ApiConfig;
import z6.LoadingDialog;
import z6.ToastHelper;
import z6.ResponseListener;

public class ShopInfo extends AppCompatActivity {
    /**
     * Shop id string from the launching intent, put into request URLs and parsed as an int when
     * opening comments; it stays null if the intent carried no extras.
     */
    private String shopId;
    /**
     * Kept as fields because showShopDetails binds them and sendLikeDislike later rewrites them
     * from the vote response.
     */
    private TextView likesView, dislikesView;
    /**
     * Shown in readIntentExtras and dismissed once the shop load has either failed or been
     * rendered.
     */
    private LoadingDialog progressHelper;
    /**
     * Set on the first setupMap call; while it is non-null, later calls skip registering another
     * map callback.
     */
    private SupportMapFragment mapFragment;
    /**
     * Assigned when the map is ready and then used by the map touch listener.
     */
    private ScrollView scrollView;

    /**
     * Shows the dialog first, so it is already up before the request starts; without extras shopId
     * is left null.
     */
    private void readIntentExtras() {
        // ---show the Indeterminate Progress Dialog---
        progressHelper = new LoadingDialog(this);
        progressHelper.show("");
        // ----read the information----
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shopId = extras.getString("shopId");
        }
    }

    /**
     * Requests the full shop record. The n parameter is a random 10-digit number:
     * Math.random()*9000000000 lies in [0, 9000000000), and floor plus 1000000000 gives 1000000000
     * through 9999999999. Repeated loads of the same shop therefore use different URLs.
     */
    private void loadShopInfo() {
        long Randoms = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String response) {
                // The task reports failure with the sentinel string "errordade"; only then is the
                // dialog dismissed here, otherwise showShopDetails dismisses it after rendering.
                if (!response.equals("errordade")) {
                    showShopDetails(response);
                } else {
                    progressHelper.dismiss("");
                    ToastHelper.show(ShopInfo.this, getString(R.string.problemload));
                }
            }
        }, false, ShopInfo.this, "").execute(ApiConfig.baseUrl + "sellers/getShops.php?fullData=true&id=" + shopId + "&n=" + Randoms);
    }

    /**
     * Fills the auto-scrolling slider when the gallery array has entries, prefixing each file name
     * with the Opitures folder, so ["a.jpg","b.jpg"] becomes ["Opitures/a.jpg","Opitures/b.jpg"].
     * A null or empty array hides the slider and shows the static header image instead.
     */
    private void setupGallery(JSONArray gallery) throws JSONException {
        if (gallery != null && gallery.length() > 0) {
            String[] images = new String[gallery.length()];
            for (int i = 0; i < gallery.length(); i++) {
                images[i] = "Opitures/" + gallery.getString(i);
            }

            AutoScrollViewPager pager = (AutoScrollViewPager) findViewById(R.id.pager);
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ShopInfo.this, images, "details");
            pagerAdapter.setOnLoadListener(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The adapter sends "loaded" when an image is ready; the placeholder spinner
                    // is hidden then, and any other message is ignored.
                    if (response.equals("loaded")) {
                        findViewById(R.id.img_loading).setVisibility(View.GONE);
                    }
                }
            });
            pager.setAdapter(pagerAdapter);
            // Auto-scroll and interval both use 5000 ms, so slides advance every five seconds.
            pager.startAutoScroll(5000);
            pager.setInterval(5000);

            CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
            // Starts the indicator on the last page; with two images that is index 1.
            indicator.setCurrentItem(pagerAdapter.getCount() - 1);
            indicator.setFillColor(Color.RED);
            indicator.setStrokeWidth(0);
            // Unselected dots are black at alpha 0x40, about 25% opacity, while the selected dot
            // is solid red.
            indicator.setPageColor(Color.parseColor("#40000000"));

        } else {
            findViewById(R.id.slidelayout).setVisibility(View.GONE);
            findViewById(R.id.img_shopinfo_head).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view from the response. The views are looked up before parsing, so the likes and
     * dislikes fields are set even when the JSON is invalid. The parsed object is final because
     * the click listeners capture it and read it at tap time. After the try block, whether parsing
     * succeeded or a JSONException was caught, the scroll content is made visible and the dialog
     * dismissed.
     */
    private void showShopDetails(String shopJson) {
        ImageView img_shopinfo_logo = (ImageView) findViewById(R.id.img_shopinfo_logo);
        ImageView img_shopinfo_log2 = (ImageView) findViewById(R.id.img_shopinfo_log2);
        ImageView img_shopinfo_log = (ImageView) findViewById(R.id.img_shopinfo_log);
        ImageView img_shopinfo_facebook = (ImageView) findViewById(R.id.img_shopinfo_facebook);
        ImageView img_shopinfo_telegram = (ImageView) findViewById(R.id.img_shopinfo_telegram);
        ImageView img_shopinfo_whasapp = (ImageView) findViewById(R.id.img_shopinfo_whasapp);
        ImageView img_shopinfo_instagram = (ImageView) findViewById(R.id.img_shopinfo_instagram);
        ImageView img_shopinfo_aparat = (ImageView) findViewById(R.id.img_shopinfo_aparat);

        TextView tv_shopinfo_name = (TextView) findViewById(R.id.tv_shopinfo_name);
        TextView tv_shopinfo_info = (TextView) findViewById(R.id.tv_shopinfo_info);
        TextView tv_shopinfo_comments = (TextView) findViewById(R.id.tv_shopinfo_comments);

        dislikesView = (TextView) findViewById(R.id.tv_shopinfo_dislikes);
        likesView = (TextView) findViewById(R.id.tv_shopinfo_likes);
        TextView tv_shopinfo_msg_whats = (TextView) findViewById(R.id.tv_shopinfo_msg_whats);
        TextView tv_shopinfo_sms = (TextView) findViewById(R.id.tv_shopinfo_sms);
        TextView tv_shopinfo_tel = (TextView) findViewById(R.id.tv_shopinfo_tel);
        TextView tv_shopinfo_routing = (TextView) findViewById(R.id.tv_shopinfo_routing);

        TextView tv_shopinfo_cat = (TextView) findViewById(R.id.tv_shopinfo_cat);
        TextView tv_shopinfo_address = (TextView) findViewById(R.id.tv_shopinfo_address);
        TextView tv_shopinfo_telmatn = (TextView) findViewById(R.id.tv_shopinfo_telmatn);
        TextView tv_shopinfo_mobile = (TextView) findViewById(R.id.tv_shopinfo_mobile);

        TextView tv_shopinfo_about = (TextView) findViewById(R.id.tv_shopinfo_about);
        try {
            final JSONObject details = new JSONObject(shopJson);


            // optJSONArray yields null when "gallery" is missing or not an array, and setupGallery
            // treats that like an empty gallery.
            setupGallery(details.optJSONArray("gallery"));
            tv_shopinfo_info.setText(details.optString("more"));

            String inf = getString(R.string.aboutus) + details.optString("info");
            // The leading space and newline put the about text on its own line below the aboutus
            // string.
            tv_shopinfo_about.setText(" \n" + inf);

            // Coordinates count only if lat is longer than four characters: "35.7" hides the map
            // and dims the routing label, while "35.70" shows both. optString returns an empty
            // string for a missing key, which also fails this test.
            if (details.optString("lat").length() > 4) {
                setupMap(details.optString("lat"), details.optString("lon"));
                findViewById(R.id.tv_shopinfo_routing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a geo URI query for the stored coordinates, so lat 35.70 and lon
                        // 51.40 give geo:0,0?q=35.70,51.40, and starts it with ACTION_VIEW.
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + details.optString("lat") + "," + details.optString("lon"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                });
                ImageView img_shopinfo_routing = (ImageView) findViewById(R.id.img_shopinfo_routing);
                // Moves the routing icon to the top of its parent's z-order, so it draws over its
                // sibling views.
                img_shopinfo_routing.bringToFront();
                img_shopinfo_routing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + details.optString("lat") + "," + details.optString("lon"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        startActivity(mapIntent);
                    }
                });
            } else {
                findViewById(R.id.tv_shopinfo_routing).setAlpha(0.4f);
                findViewById(R.id.ln_shopinfo_map).setVisibility(View.GONE);
            }

            // The spaces on both sides are for display only; the dial and SMS actions read the raw
            // values from details.
            tv_shopinfo_mobile.setText("  " + details.optString("mobile") + "  ");
            tv_shopinfo_telmatn.setText("  " + details.optString("tel") + "  ");
            tv_shopinfo_telmatn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call; a number of four characters or fewer makes the tap do nothing.
                    if (details.optString("tel").length() > 4) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", details.optString("tel"), null));
                        startActivity(intent);
                    }
                }
            });
            tv_shopinfo_address.setText("  " + details.optString("address"));
            tv_shopinfo_cat.setText("  " + details.optString("catName"));


            tv_shopinfo_sms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (details.optString("mobile").length() > 4) {
                        //DO SMS
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", details.optString("mobile"), null));
                        startActivity(smsIntent);
                    }
                }
            });

            tv_shopinfo_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Prefers the tel value and falls back to mobile; if both are four characters
                    // or fewer, nothing happens.
                    if (details.optString("tel").length() > 4) {
                        //DO tel
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", details.optString("tel"), null));
                        startActivity(intent);
                    } else if (details.optString("mobile").length() > 4) {
                        //DO tel
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", details.optString("mobile"), null));
                        startActivity(intent);
                    }
                }
            });

            likesView.setText(details.optString("likes"));
            likesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The vote type strings are "like" and "disLike", sent as the what parameter.
                    sendLikeDislike(shopId, "like");
                }
            });
            dislikesView.setText(details.optString("dislike"));
            dislikesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLikeDislike(shopId, "disLike");
                }
            });
            tv_shopinfo_comments.setText(details.optString("num_comments"));
            tv_shopinfo_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    Intent in = new Intent(ShopInfo.this, Comments.class);
                    in.putExtra("admins", "admin");
                    // Integer.parseInt needs shopId to be numeric; the comments screen gets the id
                    // as an int and the shop name under the "onvan" key.
                    in.putExtra("id", Integer.parseInt(shopId));
                    in.putExtra("onvan", details.optString("name"));
                    startActivity(in);
                }
            });

            tv_shopinfo_name.setText(details.optString("name"));

            // Each social link follows one pattern: a value longer than four characters is opened
            // as a URI with ACTION_VIEW, otherwise the icon gets no listener and is dimmed to 40%
            // alpha.
            if (details.optString("whatsapp").length() > 4) {
                img_shopinfo_whasapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("whatsapp")));
                        startActivity(im);
                    }
                });
                tv_shopinfo_msg_whats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("whatsapp")));
                        startActivity(im);
                    }
                });
            } else {
                img_shopinfo_whasapp.setAlpha(0.4f);
                tv_shopinfo_msg_whats.setAlpha(0.4f);
            }

            if (details.optString("instagram").length() > 4) {
                img_shopinfo_instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("instagram")));
                        startActivity(im);
                    }
                });
            } else {
                img_shopinfo_instagram.setAlpha(0.4f);
            }


            if (details.optString("telegram").length() > 4) {
                img_shopinfo_telegram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("telegram")));
                        startActivity(im);
                    }
                });
            } else {
                img_shopinfo_telegram.setAlpha(0.4f);
            }

            if (details.optString("arapat").length() > 4) {
                // Only this icon is also switched to VISIBLE when its link exists.
                img_shopinfo_aparat.setVisibility(View.VISIBLE);
                img_shopinfo_aparat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("arapat")));
                        startActivity(im);
                    }
                });
            } else {
                img_shopinfo_aparat.setAlpha(0.4f);
            }


            if (details.optString("facebook").length() > 4) {
                img_shopinfo_facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse(details.optString("facebook")));
                        startActivity(im);
                    }
                });
            } else {
                img_shopinfo_facebook.setAlpha(0.4f);
            }

            // Logo file names resolve under the Opitures folder on the API base URL and load
            // through Glide with a circular crop; short or missing names fall back to the bundled
            // profile drawable.
            if (details.optString("logo").length() > 4) {
                Glide.with(ShopInfo.this)
                        .load(ApiConfig.baseUrl + "Opitures/" + details.optString("logo"))
                        .circleCrop()
                        .into(img_shopinfo_logo);
            } else {
                img_shopinfo_logo.setImageDrawable(
                        ContextCompat.getDrawable(ShopInfo.this, R.drawable.shopinfo_profile)
                );
            }

            // Both logo images open the shop through AppHelper with the same id.
            img_shopinfo_log.setOnClickListener(v -> AppHelper.openShop(ShopInfo.this, shopId));
            img_shopinfo_log2.setOnClickListener(v -> AppHelper.openShop(ShopInfo.this, shopId));


        } catch (JSONException e) {
            // A parse failure leaves the screen partly filled and reports the load problem, then
            // still reaches the reveal and dismiss below.
            e.printStackTrace();
            ToastHelper.show(ShopInfo.this, getString(R.string.problemload));

        }

        findViewById(R.id.sc_shopinfo).setVisibility(View.VISIBLE);
        progressHelper.dismiss("");
    }

    /**
     * Registers an asynchronous map callback; lat and lon stay strings until the map is ready and
     * are parsed with Double.parseDouble there.
     */
    private void setupMap(String lat, String lon) {
        OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                scrollView = (ScrollView) findViewById(R.id.sc_shopinfo);
                WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_shopinfo);
                // stop the scroll view from taking over the map's touch gestures
                mapFragment.setListener(new WorkaroundMapFragment.MapTouchListener() {
                    @Override
                    public void onTouch() {
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
                // Places an untitled marker at the shop's coordinates, then moves the camera
                // without animation to centre it at zoom 15.
                LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                googleMap.addMarker(new MarkerOptions()
                        .position(location)
                        .title(""));
                CameraPosition target = new CameraPosition.Builder()
                        .target(location)
                        .zoom(15f)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(target));
            }
        };

        // Only the first call looks up the fragment and requests the map; this check stops repeat
        // calls from adding more callbacks.
        if (mapFragment == null) {
            mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_shopinfo);
            mapFragment.getMapAsync(mapReadyCallback);
        }
    }

    /**
     * Sends a like or dislike for the shop; a user id of "0" gets only a toast and no request. An
     * "errordade" response shows the generic load error, and any text containing "#err" is shown
     * with that marker removed. Anything else is parsed as JSON whose likes and dislikes replace
     * both counters. optInt gives 0 for a missing key, and a parse error leaves the counters
     * unchanged.
     */
    private void sendLikeDislike(String id, String what) {

        if (AppHelper.getUserId(ShopInfo.this).equals("0")) {
            ToastHelper.show(ShopInfo.this, getString(R.string.only_users_can_do_that));
        }else{
            // Same random 10-digit n value as in loadShopInfo, from 1000000000 to 9999999999.
            long Randoms = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

            new JsonGetTask(new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (response.equals("errordade")) {
                        ToastHelper.show(ShopInfo.this, getString(R.string.problemload));
                    } else if (response.contains("#err")) {
                        ToastHelper.show(ShopInfo.this, response.replace("#err", ""));
                    } else {
                        try {
                            JSONObject json = new JSONObject(response);
                            likesView.setText("" + json.optInt("likes"));
                            dislikesView.setText("" + json.optInt("dislikes"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, false, ShopInfo.this, "").execute(ApiConfig.baseUrl + "/getLikeDislike.php?" + "n=" + Randoms + "&uid=" + AppHelper.getUserId(ShopInfo.this) + "&what=" + what + "&id=" + id);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal and the fullscreen flag come before setContentView, which
        // requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_shopinfo);
        // Order matters: readIntentExtras sets the shopId and dialog that loadShopInfo and its
        // callback use.
        readIntentExtras();
        loadShopInfo();

    }
}
