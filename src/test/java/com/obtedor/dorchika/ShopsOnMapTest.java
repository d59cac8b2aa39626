/*
 * Checks ShopsOnMapActivity, which shows the server's shops as map markers, with a details panel,
 * a nearest-shop submit and links to other screens. start builds the screen, discards its first
 * started intent and waits for a known shop's marker, so the tests that use it begin with markers
 * present. A marker view is found by content description; its tag holds the Marker, whose own tag
 * is the shop id. Tests edit server.data() before or between taps, and they deliver locations and
 * permission results by calling the activity's callbacks directly.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class ShopsOnMapTest extends ServerTestBase {

    /**
     * findViewsWithText matches descriptions containing the text, ignoring case; returning null
     * instead of throwing lets waitFor poll until a marker appears.
     */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty() ? null : found.get(0);
    }

    private static ShopsOnMapActivity start() {
        ShopsOnMapActivity a = Robolectric.buildActivity(ShopsOnMapActivity.class).setup().get();
        // Discarding that intent keeps later waitForStart calls from returning it in place of a
        // screen started by a tap.
        shadowOf(a).getNextStartedActivity(); // the location permission request
        waitFor(() -> find(a.getWindow().getDecorView(), "فروشگاه بهار") != null);
        return a;
    }

    @Test
    public void markersComeFromTheServerAndATapShowsThatShopsDetails() throws Exception {
        // Shops at index 1 and 2 are made inactive, and index 2 gets a new position; the map still
        // holds three marker views.
        JSONArray shops = server.data().getJSONArray("shops");
        shops.getJSONObject(1).put("active", 0);
        shops.getJSONObject(2).put("active", 0).put("lat", "35.72").put("lon", "51.43");
        ShopsOnMapActivity a = start();
        View map = find(a.getWindow().getDecorView(), "map");
        assertEquals(3, ((ViewGroup) map).getChildCount());
        // Index 1 of getCompoundDrawables is the top drawable; the test waits until the marker's
        // icon is set before tapping.
        waitFor(() -> ((TextView) find(map, "فروشگاه بهار")).getCompoundDrawables()[1] != null);
        find(map, "رستوران نارنج").performClick();
        // holidayLines joins two ints: GONE is 8 and VISIBLE is 0, so this expects "8 0".
        assertEquals(View.GONE + " " + View.VISIBLE, holidayLines(a));
        View bahar = find(map, "فروشگاه بهار");
        // The marker view's tag is the Marker, and that Marker's tag is the shop id, "2" here.
        assertEquals("2", ((Marker) bahar.getTag()).getTag());
        bahar.performClick();
        View details = a.findViewById(R.id.fm_item_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        // Title, address, status, likes 3, dislikes 1 and comments 0, joined by spaces.
        assertEquals("فروشگاه بهار تهران، انقلاب تعطیل 3 1 0", text(a, R.id.onvan) + " " + text(a, R.id.tv_shops_address)
                + " " + text(a, R.id.tv_shops_paziresh) + " " + text(a, R.id.tv_likes) + " " + text(a, R.id.tv_dis_likes)
                + " " + text(a, R.id.tv_comment));
        assertEquals(View.VISIBLE + " " + View.GONE, holidayLines(a));
        // A shop that has neither line hides both, and a tap on the map itself hides the panel.
        find(map, "سوپرمارکت ستاره").performClick();
        assertEquals(View.GONE + " " + View.GONE, holidayLines(a));
        map.performClick();
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void theNearestShopSubmitShowsAReasonNoShopOrTheShopsProducts() throws Exception {
        ShopsOnMapActivity a = start();
        View submit = a.findViewById(R.id.bt_submit_location);
        // Before any location is known, the submit only toasts specify_your_location.
        submit.performClick();
        waitForToast(a.getString(R.string.specify_your_location));

        Location atBahar = new Location("fused");
        atBahar.setLatitude(35.71);
        atBahar.setLongitude(51.42);
        // The fix is fed straight into onLocationChanged near the shop at index 1. While that shop
        // has tatil set, the submit shows an AlertDialog with the reason.
        a.onLocationChanged(atBahar);
        submit.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("نزدیک‌ترین فروشگاه به شما در حال حاضر سفارش نمی‌پذیرد",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Clearing tatil in the server data changes the result of the next submit, so each submit
        // queries the server again; this time it starts a screen with shopId "2".
        server.data().getJSONArray("shops").getJSONObject(1).put("tatil", 0);
        submit.performClick();
        assertEquals("2", waitForStart(a).getStringExtra("shopId"));

        // With an empty shop list the submit toasts no_store_nearby.
        server.data().put("shops", new JSONArray());
        submit.performClick();
        waitForToast(a.getString(R.string.no_store_nearby));
    }

    @Test
    public void thePanelOpensTheShopItsCommentsACallAndACourier() {
        ShopsOnMapActivity a = start();
        find(a.getWindow().getDecorView(), "سوپرمارکت ستاره").performClick();
        // ApiConfig.uid is still "0", so a like in the panel only toasts.
        a.findViewById(R.id.ln_like).performClick();
        waitForToast(a.getString(R.string.only_users_can_do_that));
        a.findViewById(R.id.ln_item_shops).performClick();
        assertEquals(ShopInfo.class.getName() + " 1", opened(a, "shopId"));
        a.findViewById(R.id.ln_comment).performClick();
        Intent comments = waitForStart(a);
        assertEquals(Comments.class.getName() + " 1", comments.getComponent().getClassName() + " " + comments.getIntExtra("id", 0));
        // The info icon confirms in an AlertDialog first; its positive button starts a tel: intent
        // with the shop's phone.
        a.findViewById(R.id.img_shopitem_info).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tel:02188000001", waitForStart(a).getDataString());
        a.findViewById(R.id.tv_free_peyk).performClick();
        assertEquals(PeykReq.class.getName() + " 1", opened(a, "shopId"));
    }

    // The visibility of the panel's holiday line, then of its "takes orders in N hours" line.
    private static String holidayLines(ShopsOnMapActivity a) {
        return a.findViewById(R.id.tv_tatils).getVisibility() + " " + a.findViewById(R.id.tv_time_left).getVisibility();
    }

    /**
     * Waits for the next started screen and joins its class name and one string extra with a
     * space.
     */
    private static String opened(ShopsOnMapActivity a, String extra) {
        Intent next = waitForStart(a);
        return next.getComponent().getClassName() + " " + next.getStringExtra(extra);
    }

    @Test
    public void aGrantedPermissionAddsMyLocationAndKeepsEachShopOnce() {
        ShopsOnMapActivity a = start();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is recorded on the application and also delivered through
        // onRequestPermissionsResult with request code 1. The map gains a "my location" view while
        // its child count stays at 3, so no shop marker is added twice.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        View map = find(a.getWindow().getDecorView(), "map");
        waitFor(() -> find(map, "my location") != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ((ViewGroup) map).getChildCount());
    }

    @Test
    public void gpsOffOffersTheSettingsAndADeniedPermissionIsTold() {
        // GPS is turned off before the screen is built, so an AlertDialog offers the location
        // settings; the filter picks it among all shown dialogs.
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShopsOnMapActivity a = Robolectric.buildActivity(ShopsOnMapActivity.class).setup().get();
        // start is not used because it waits for markers; the first started intent is still
        // discarded.
        shadowOf(a).getNextStartedActivity();
        ((AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForStart(a).getAction());
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast(a.getString(R.string.gps_permission_denied));
    }
}
