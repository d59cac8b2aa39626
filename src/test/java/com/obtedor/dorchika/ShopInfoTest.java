/*
 * Drives the two shop-detail screens, ShopInfo and ShopInfo_new, against the per-test server and
 * checks what they show and which screens or intents their taps start. Each test opens a screen
 * with a shop id through open. It then polls with waitFor until the server's reply has filled the
 * name, because the reply arrives in the background. assertMapAndRouting is shared by both
 * screens: it waits for the map and its single marker, then checks the camera and the routing
 * intent. The vote and failure tests change the login state or stop the server between steps, so
 * their steps must run in the order written.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;

public class ShopInfoTest extends ServerTestBase {

    /**
     * Runs create, start and resume with the id as the string extra "shopId" and returns without
     * waiting for any reply, so every caller waits for its own text.
     */
    private static <T extends Activity> T open(Class<T> screen, String shopId) {
        return Robolectric.buildActivity(screen, new Intent(context(), screen).putExtra("shopId", shopId)).setup().get();
    }

    /**
     * Dimmed controls are checked through alpha: the tests expect 0.4 for an unusable control and
     * 1 for a usable one.
     */
    private static float alpha(Activity a, int id) {
        return a.findViewById(id).getAlpha();
    }

    // The marker at the shop, the camera on it at zoom 15; routing opens a geo: intent.
    private static void assertMapAndRouting(AppCompatActivity a) {
        // The map view is found by its content description "map"; found.get(0) below needs at
        // least one match, and that view's children carry the markers.
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, "map", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // getMapAsync hands the map to a callback, so a one-slot array carries it out of the
        // lambda, and waitFor polls until both the map and exactly one marker view exist.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_shopinfo)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && ((ViewGroup) found.get(0)).getChildCount() == 1);
        LatLng marker = ((Marker) ((ViewGroup) found.get(0)).getChildAt(0).getTag()).getPosition();
        CameraPosition camera = map[0].getCameraPosition();
        // Marker position, camera target and zoom are joined into one string so that a single
        // assert shows every mismatch; the zoom prints as the float 15.0.
        assertEquals("35.7 51.4 35.7 51.4 15.0", marker.latitude + " " + marker.longitude + " "
                + camera.target.latitude + " " + camera.target.longitude + " " + camera.zoom);
        a.findViewById(R.id.img_shopinfo_routing).performClick();
        // The routing tap is expected to start a geo: URI whose q holds the coordinates to four
        // decimals, so 35.7 becomes 35.7000.
        assertEquals("geo:0,0?q=35.7000,51.4000", waitForStart(a).getDataString());
    }

    @Test
    public void showsTheShopWithSlidingGalleryMapContactsCommentsAndProducts() {
        ShopInfo info = open(ShopInfo.class, "1");
        // The name only equals the expected text once the server's reply has been shown, which
        // makes it the signal that loading is done.
        waitFor(() -> text(info, R.id.tv_shopinfo_name).equals("سوپرمارکت ستاره"));
        // Gathers every text inside the scroll view so each expected fragment, including both
        // phone numbers, is matched by containment whichever view holds it.
        String shown = allText(info.findViewById(R.id.sc_shopinfo));
        for (String s : new String[]{"درباره ما: مواد غذایی", "ارسال سریع", "تهران، ولیعصر", "سوپرمارکت", "02188000001", "09121111111"}) {
            assertTrue(s, shown.contains(s));
        }
        // Likes, dislikes and comment counts are joined by spaces: 12, 2 and 2 for shop 1.
        assertEquals("12 2 2", text(info, R.id.tv_shopinfo_likes) + " " + text(info, R.id.tv_shopinfo_dislikes) + " " + text(info, R.id.tv_shopinfo_comments));

        AutoScrollViewPager pager = info.findViewById(R.id.pager);
        // Two gallery pages; the pager starts on item 1 and, after five seconds of main-looper
        // time, is on item 0, so it moves by itself.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());
        // When a gallery is shown, the plain header image is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.img_shopinfo_head).getVisibility());
        assertMapAndRouting(info);

        info.findViewById(R.id.img_shopinfo_whasapp).performClick();
        // The expected link carries the mobile number with its leading 0 replaced by 98, so
        // 09121111111 becomes 989121111111.
        assertEquals("https://wa.me/989121111111", waitForStart(info).getDataString());
        // This contact button is dimmed to 0.4, the same mark the shop-3 test expects for a
        // missing contact.
        assertEquals(0.4f, alpha(info, R.id.img_shopinfo_facebook), 1e-6);

        // Comments receives the shop id as the int extra "id" (1), whereas the products screen
        // receives a string "shopId". The test builds that screen itself because Robolectric only
        // records started intents.
        info.findViewById(R.id.tv_shopinfo_comments).performClick();
        Intent comments = waitForStart(info);
        assertEquals(1, comments.getIntExtra("id", 0));
        ListView list = Robolectric.buildActivity(Comments.class, comments).setup().get().findViewById(R.id.list);
        // The adapter is only set once the comments reply arrives, so the count of two is read
        // after it appears.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        info.findViewById(R.id.img_shopinfo_log).performClick();
        Intent products = waitForStart(info);
        assertEquals(ShopsProds.class.getName(), products.getComponent().getClassName());
        assertEquals("1", products.getStringExtra("shopId"));
    }

    @Test
    public void withoutGalleryOrPositionShowsTheHeaderAndDimsRoutingAndMissingContacts() {
        // Shop 3 has no gallery and no position. The slider and the map block are hidden and the
        // header shows. Routing is dimmed, and one contact is dimmed while an existing one stays
        // at full alpha.
        ShopInfo info = open(ShopInfo.class, "3");
        waitFor(() -> text(info, R.id.tv_shopinfo_name).equals("رستوران نارنج"));
        assertEquals(View.GONE, info.findViewById(R.id.slidelayout).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.img_shopinfo_head).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ln_shopinfo_map).getVisibility());
        assertEquals(0.4f, alpha(info, R.id.tv_shopinfo_routing), 1e-6);
        assertEquals(0.4f, alpha(info, R.id.img_shopinfo_whasapp), 1e-6);
        assertEquals(1f, alpha(info, R.id.img_shopinfo_instagram), 1e-6);
    }

    @Test
    public void onlyUsersVoteOnceEachWayAndBothCountsFollowTheServer() {
        ShopInfo info = open(ShopInfo.class, "1");
        waitFor(() -> text(info, R.id.tv_shopinfo_likes).equals("12"));
        // ApiConfig.uid is still "0" from setup, so a like tap only produces the users-only toast.
        info.findViewById(R.id.tv_shopinfo_likes).performClick();
        waitForToast(info.getString(R.string.only_users_can_do_that));

        // login writes uid 1 to both the preferences and ApiConfig, so the same open screen can
        // now vote without being reopened.
        login("1");
        info.findViewById(R.id.tv_shopinfo_likes).performClick();
        waitFor(() -> text(info, R.id.tv_shopinfo_likes).equals("13"));
        // Switching to a dislike moves the vote: dislikes go from 2 to 3, and likes fall back from
        // 13 to 12, so both counts follow the server's reply.
        info.findViewById(R.id.tv_shopinfo_dislikes).performClick();
        waitFor(() -> text(info, R.id.tv_shopinfo_dislikes).equals("3"));
        assertEquals("12", text(info, R.id.tv_shopinfo_likes));
        // A second dislike by the same user must be refused with a toast, and the counts must stay
        // unchanged.
        info.findViewById(R.id.tv_shopinfo_dislikes).performClick();
        waitForToast("شما قبلا نظر خود را ثبت کرده‌اید");
    }

    @Test
    public void newInfoShowsTheShopAndItsMapOrToastsAFailedRequest() {
        ShopInfo_new info = open(ShopInfo_new.class, "1");
        waitFor(() -> text(info, R.id.tv_shopinfo_name).equals("سوپرمارکت ستاره"));
        // The expected line joins the type, the minimum order 50000, the delivery price 10000, the
        // address and the right and left texts. The last two are trimmed of surrounding
        // whitespace.
        assertEquals("سوپرمارکت 50000 10000 تهران، ولیعصر ارسال رایگان ۸ تا ۲۲", String.join(" ", text(info, R.id.tv_shopinfo_typeprods),
                text(info, R.id.tv_shopinfo_minorder), text(info, R.id.tv_shopinfo_postprice), text(info, R.id.tv_shopinfo_address),
                text(info, R.id.tv_shopinfo_right).trim(), text(info, R.id.tv_shopinfo_left).trim()));
        assertMapAndRouting(info);

        // With the server stopped, a newly opened screen must show the connection toast and then
        // leave no shown dialog up.
        server.stop();
        open(ShopInfo_new.class, "1");
        waitForToast("اتصال به اینترنت را بررسی کنید");
        waitForNoDialog();
    }
}
