/*
 * Exercises the ShopsProds screen for shop 1: its description dialog, the category, subcategory
 * and product lists, paging, the stored grid or list choice, search, offline caching and the
 * header links. Tests edit server.data() directly, so added products or removed access take effect
 * on the next request. The wait helpers compare adapter item counts. tap and scrollToEnd first lay
 * the RecyclerView out at a fixed size so that view holders and a scroll range exist.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopProductsTest extends ServerTestBase {

    /**
     * Always opens shop 1; tozih is passed as the "tozih" extra, and the tests use null, an empty
     * string and a real text for it.
     */
    private static ShopsProds open(String tozih) {
        Intent intent = new Intent(context(), ShopsProds.class).putExtra("shopId", "1").putExtra("tozih", tozih);
        return Robolectric.buildActivity(ShopsProds.class, intent).setup().get();
    }

    private static RecyclerView list(ShopsProds shop, int id) {
        return shop.findViewById(id);
    }

    /**
     * Counts adapter items rather than laid-out rows, so it holds even before layout; the id
     * selects the products, categories or subcategories list.
     */
    private static void waitForRows(ShopsProds shop, int id, int count) {
        waitFor(() -> list(shop, id).getAdapter() != null && list(shop, id).getAdapter().getItemCount() == count);
    }

    /**
     * Lays the list out at 480 by 2000 first so findViewHolderForAdapterPosition can find a
     * holder; a position outside the laid-out rows would give null here.
     */
    private static void tap(RecyclerView list, int position) {
        rows(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // A user's scroll to the end of a list taller than the screen.
    private static void scrollToEnd(RecyclerView list) {
        // The 400-pixel height is shorter than the 2000 used by rows, so a full page overflows. A
        // scroll of 100000 pixels stops at the last row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollBy(0, 100000);
    }

    private void addProducts(int count) throws Exception {
        // New ids continue from 100 plus the current list length, so if the list held 5 products,
        // the first added gets id 105. Every added product is in category 4 and belongs to seller
        // 1.
        JSONArray all = server.data().getJSONArray("products");
        for (int i = 0; i < count; i++) {
            all.put(new JSONObject().put("id", "" + (100 + all.length())).put("title", "کالا")
                    .put("price", 1000).put("category", "4").put("sellerId", "1"));
        }
    }

    @Test
    public void theDescriptionThenCategoriesAndSubCategoriesLeadToProducts() {
        ShopsProds shop = open("ارسال فقط در تهران");
        // The description comes first, as an AlertDialog whose message is the tozih extra; its
        // positive button closes it before the lists are checked.
        AlertDialog tozih = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ارسال فقط در تهران", ((TextView) tozih.findViewById(android.R.id.message)).getText().toString());
        tozih.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !tozih.isShowing());

        // Three products show at first, with the first category's two subcategories. The first
        // subcategory narrows the products to 2. The second category gives 1 product and no
        // subcategory adapter at all.
        waitForRows(shop, R.id.products, 3);
        assertEquals("مواد غذایی\nنوشیدنی\nغذای آماده\n", allText(list(shop, R.id.cats)));
        assertEquals("لبنیات\nحبوبات\n", allText(list(shop, R.id.subcats)));
        tap(list(shop, R.id.subcats), 0);
        waitForRows(shop, R.id.products, 2);
        tap(list(shop, R.id.cats), 1);
        waitForRows(shop, R.id.products, 1);
        // rows lays the list out so that allText can read the bound row views.
        rows(list(shop, R.id.products));
        assertTrue(allText(list(shop, R.id.products)).startsWith("دوغ محلی"));
        assertNull(list(shop, R.id.subcats).getAdapter());
    }

    @Test
    public void aFullPageAsksForTheNextAtTheEndAShortOneDoesNot() throws Exception {
        // 22 more products give a full first page of 20. Scrolling to its end shows the progress
        // view, and the next page brings the total to 25.
        addProducts(22);
        ShopsProds shop = open("");
        waitForRows(shop, R.id.products, 20);
        scrollToEnd(list(shop, R.id.products));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.pg).getVisibility());
        waitForRows(shop, R.id.products, 25);

        // The second page held only 5 rows, fewer than 20. So even with 20 more products on the
        // server, the next scroll to the end leaves the progress view gone.
        addProducts(20);
        scrollToEnd(list(shop, R.id.products));
        assertEquals(View.GONE, shop.findViewById(R.id.pg).getVisibility());
    }

    @Test
    public void theGridOrListChoiceIsStoredAndKept() {
        ShopsProds shop = open("");
        waitForRows(shop, R.id.products, 3);
        // One tap stores viewType 1 and leaves a non-grid layout.
        shop.findViewById(R.id.img_view_type).performClick();
        assertEquals(1, context().getSharedPreferences("settings", 0).getInt("viewType", 0));
        assertFalse(list(shop, R.id.products).getLayoutManager() instanceof GridLayoutManager);

        // A new screen reads the stored 1 and starts without the grid; another tap stores 0 and
        // brings the grid back. The defaults passed to getInt differ from the expected values, so
        // a missing key fails both asserts.
        ShopsProds again = open("");
        waitForRows(again, R.id.products, 3);
        assertFalse(list(again, R.id.products).getLayoutManager() instanceof GridLayoutManager);
        again.findViewById(R.id.img_view_type).performClick();
        assertEquals(0, context().getSharedPreferences("settings", 0).getInt("viewType", 1));
        assertTrue(list(again, R.id.products).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void searchListsTheShopsMatchesAndClosingRestoresTheCategory() {
        ShopsProds shop = open("");
        waitForRows(shop, R.id.products, 3);
        shop.findViewById(R.id.img_view_search).performClick();
        ((EditText) shop.findViewById(R.id.search_et2)).setText("ما");
        waitForRows(shop, R.id.products, 1);
        rows(list(shop, R.id.products));
        assertTrue(allText(list(shop, R.id.products)).startsWith("ماست"));
        shop.findViewById(R.id.img_close).performClick();
        waitForRows(shop, R.id.products, 3);
    }

    @Test
    public void offlineTheCachedCategoriesShowElseNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored. With no network and nothing cached,
        // the no-internet toast is already shown when setup returns, with no waiting.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open("");
        assertEquals(context().getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());

        // A connected open fills the categories. With the network off and the server stopped, a
        // later screen still lists the same three, which can only come from what it kept.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitForRows(open(""), R.id.cats, 3);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        waitForRows(open(""), R.id.cats, 3);
    }

    @Test
    public void theHeaderShowsTheShopAndOpensItsInfoAndComments() {
        ShopsProds shop = open(null);
        // The header comes from the server: the name, then the address, the rate shown as "(2)"
        // and the paziresh text.
        waitFor(() -> text(shop, R.id.tv_shopprods_shopname).equals("سوپرمارکت ستاره"));
        assertEquals("تهران، ولیعصر (2) آماده پذیرش سفارش", text(shop, R.id.tv_shops_address) + " "
                + text(shop, R.id.tv_shops_rate) + " " + text(shop, R.id.tv_shops_paziresh));
        // The info button starts ShopInfo_new, not ShopInfo, with shopId 1.
        shop.findViewById(R.id.img_catprods_info).performClick();
        Intent info = waitForStart(shop);
        assertEquals(ShopInfo_new.class.getName() + " 1", info.getComponent().getClassName() + " " + info.getStringExtra("shopId"));
        shop.findViewById(R.id.ln_comment).performClick();
        // Here comments open in a dialog, not a screen; the first child of its content is the
        // ListView, whose adapter is set once the two comments arrive.
        ListView comments = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> comments.getAdapter() != null);
        assertEquals(2, comments.getAdapter().getCount());
    }
}
