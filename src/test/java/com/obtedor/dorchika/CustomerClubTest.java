/*
 * Tests of CustomerClub and Act_BashgahHistory driven by login and by server.data() from
 * ServerTestBase. CustomerClub shows the prize grid and the user's points. Act_BashgahHistory
 * covers the points history with 50-row paging and its empty state. It also covers the charge
 * gateway round trip and payment return links given as the intent data.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class CustomerClubTest extends ServerTestBase {

    /**
     * A null link builds an ACTION_VIEW intent with no data, as when the screen is opened inside
     * the app; otherwise the link becomes the intent data, like a payment return URI.
     */
    private Act_BashgahHistory history(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(Act_BashgahHistory.class, intent.setClass(context(), Act_BashgahHistory.class)).setup().get();
    }

    /**
     * Returns once the adapter is set and at least one row is bound.
     */
    private static RecyclerView list(Act_BashgahHistory a) {
        RecyclerView list = a.findViewById(R.id.rc_kifpul);
        waitFor(() -> list.getAdapter() != null && rows(list) > 0);
        return list;
    }

    @Test
    public void prizesFillAnRtlGridWithThePointsAndOutOfReachPrizesAndHistoryOpens() throws Exception {
        login("1");
        CustomerClub club = Robolectric.buildActivity(CustomerClub.class).setup().get();
        RecyclerView grid = club.findViewById(R.id.rc_customerclub);
        // User 1 sees 3 prizes.
        waitFor(() -> grid.getAdapter() != null && rows(grid) == 3);
        // User 1's points, 350, appear on the second line of the header.
        assertEquals("باشگاه مشتریان\nامتیاز شما : 350", text(club, R.id.tv_customerclub_mojudi));
        // The first cell lies right of the second on the same row and the third starts a new row,
        // so the grid has two columns laid out right to left.
        assertTrue(grid.getChildAt(0).getLeft() > grid.getChildAt(1).getLeft());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(2).getTop() > grid.getChildAt(0).getTop());
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The second prize shows an empty date line.
        assertEquals("", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_row_date)).getText().toString());
        // The third prize costs 1,000, which is more than 350 points, so it shows the
        // not-enough-points line; 1000 is printed with a thousands separator.
        assertTrue(allText(grid.getChildAt(2)).contains("1,000 امتیاز\nامتیاز شما کافی نیست"));

        ((ViewGroup) grid.getParent()).getChildAt(1).performClick();
        assertEquals(Act_BashgahHistory.class.getName(), waitForStart(club).getComponent().getClassName());

        // With the emtiaz field removed from the second user record, the header falls back to 0
        // points.
        server.data().getJSONArray("users").getJSONObject(1).remove("emtiaz");
        login("2");
        CustomerClub noPoints = Robolectric.buildActivity(CustomerClub.class).setup().get();
        waitFor(() -> text(noPoints, R.id.tv_customerclub_mojudi).endsWith("امتیاز شما : 0"));
    }

    @Test
    public void historyShowsPointsAndRowsNewestFirstOrTheEmptyState() throws Exception {
        login("1");
        // 12500 points are shown grouped as 12,500.
        server.data().getJSONArray("users").getJSONObject(0).put("emtiaz", 12500);
        Act_BashgahHistory a = history(null);
        RecyclerView list = list(a);
        assertEquals("امتیاز فعلی 12,500", text(a, R.id.tv_kifmojudi));
        // User 1 has 4 history rows; the first row belongs to the newest entry.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(allText(list.getChildAt(0)).startsWith("دریافت جایزه"));

        // User 3 has no history, so the status text shows not_transaction_has_been_made.
        login("3");
        Act_BashgahHistory empty = history(null);
        waitFor(() -> text(empty, R.id.tv_kifpul_stat).equals(empty.getString(R.string.not_transaction_has_been_made)));
    }

    @Test
    public void aFullPageOf50AsksForTheNextAndAShorterPageEndsIt() throws Exception {
        login("1");
        // 50 extra rows plus user 1's 4 make 54 rows, so the first page is full at 50.
        for (int i = 100; i < 150; i++) {
            server.data().getJSONArray("history").put(new JSONObject().put("id", "" + i).put("uid", "1"));
        }
        RecyclerView list = list(history(null));
        assertEquals(50, list.getAdapter().getItemCount());
        list.scrollToPosition(49);
        rows(list);
        // Scrolling to row 49, the last one, asks for the next page, which brings the remaining 4
        // and a total of 54.
        waitFor(() -> list.getAdapter().getItemCount() == 54);

        for (int i = 0; i < 50; i++) {
            server.data().getJSONArray("history").put(new JSONObject().put("id", "-" + i).put("uid", "1"));
        }
        list.scrollToPosition(53);
        // Waits at least one second so that any late page request would have arrived before the
        // count is checked.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> rows(list) > 0 && System.currentTimeMillis() > end);
        assertEquals(54, list.getAdapter().getItemCount());
    }

    @Test
    public void chargeOpensTheGatewayWhoseUnpaidReturnToastsFailure() throws Exception {
        login("1");
        Act_BashgahHistory a = history(null);
        a.findViewById(R.id.cv_addmojudi).performClick();
        Intent browser = waitForStart(a);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        HttpURLConnection gateway = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        gateway.setInstanceFollowRedirects(false);
        assertEquals(302, gateway.getResponseCode());

        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(gateway.getHeaderField("Location")));
        // The gateway's redirect target resolves to Act_BashgahHistory, and opening the screen
        // with it without a paid status shows payment_unsuccessful.
        assertEquals(Act_BashgahHistory.class.getName(),
                context().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        history(back.getDataString());
        waitForToast(a.getString(R.string.payment_unsuccessful));
    }

    @Test
    public void aTrackingCodeReloadsTheListOnceAndShowsTheCode() {
        login("1");
        // A status of TR55 in the return link shows a success dialog with that tracking code.
        RecyclerView list = list(history("shopapp://payment?status=TR55"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("پرداخت موفق بود. کد رهگیری شما TR55 است", message.getText().toString());
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        // After 500 ms the list still has 4 rows, so the reload ran once and added no duplicates.
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
