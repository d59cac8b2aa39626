/*
 * Robolectric tests of SearchAct. They cover search as the user types, adding to the cart and the
 * no-result and failure texts, plus the search history chips. The barcode scanner is fed
 * ZXing-made camera frames through ShadowCamera, followed by the product dialog's quantity limits.
 * Voice search is covered too. act holds the current activity, so start() must run before type()
 * or the scanner helpers.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.time.Duration;

import common.LocalDatabase;

public class SearchTest extends ServerTestBase {

    private SearchAct act;

    private SearchAct start() {
        return act = Robolectric.buildActivity(SearchAct.class).setup().get();
    }

    /**
     * Setting the text fires the screen's text watcher, which runs the search; the results list is
     * returned for checks.
     */
    private RecyclerView type(String text) {
        ((EditText) act.findViewById(R.id.search_et2)).setText(text);
        return act.findViewById(R.id.products);
    }

    /**
     * Like the base text helper, but looks inside any view, such as a list row or a dialog's decor
     * view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void openScanner() {
        // A back-facing camera at id 0 is registered so the scanner has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric plays the beep once it has media info for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        start().findViewById(R.id.barcode).performClick();
        String[] camera = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, camera[0]);
        shadowOf(act.getApplication()).grantPermissions(camera);
        // The camera permission is answered with request code 2 after being granted.
        act.onRequestPermissionsResult(2, camera, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    // Shows the camera a preview frame of the code.
    private void show(String code) throws Exception {
        // Reads the scanner's private camera field by reflection so a preview frame can be fed to
        // it.
        Camera device = ReflectionHelpers.getField(act.scanner, "camera");
        Camera.Size size = device.getParameters().getPreviewSize();
        // Draws the code as CODE_128 at the preview's size, so each bar maps to frame pixels one
        // to one.
        BitMatrix bars = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width, size.height);
        // Preview frames use NV21: a width*height luminance plane followed by half as many chroma
        // bytes. A 640x480 preview gives 307200 + 153600 = 460800 bytes, and only the luminance
        // part is filled.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Pixel i sits at x = i % width, y = i / width; a bar becomes 0, dark, and a gap 255,
            // light.
            frame[i] = (byte) (bars.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(device).invokePreviewCallback(frame);
    }

    // Scans the code and returns the product dialog that follows.
    private Dialog scan(String code) throws Exception {
        // Clearing dialogs first means the wait below can only be met by the dialog this scan
        // opens.
        ShadowDialog.reset();
        show(code);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.addsabad) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void typingSearchesIntoCardsThatSellAndSaysWhenNoneOrFailed() {
        // Home is stopped before the search; on restart it shows a cart count of 1, so it re-reads
        // the cart when it comes back.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup().pause().stop();
        start();
        RecyclerView list = type("چرب");
        waitFor(() -> rows(list) == 2);
        list.getChildAt(0).findViewById(R.id.tv_product_add).performClick();
        assertEquals("1", ((TextView) home.restart().get().findViewById(R.id.text_numkharid)).getText().toString());
        rows(list);
        list.getChildAt(0).findViewById(R.id.tv_product_plus).performClick();
        rows(list);
        assertEquals("2", text(list.getChildAt(0), R.id.tv_product_count));
        // After several searches the field still has one watcher, so searching does not add
        // watchers.
        assertEquals(1, shadowOf((EditText) act.findViewById(R.id.search_et2)).getWatchers().size());

        type("پیتزا");
        // No product matches, so the list empties and the no_prod_found text is shown.
        waitFor(() -> text(act, R.id.tv1).equals(act.getString(R.string.no_prod_found)));
        assertEquals(0, rows(list));
        // With the server stopped, a search shows nointernet.
        server.stop();
        type("شیر");
        waitForToast(act.getString(R.string.nointernet));
    }

    @Test
    public void aSearchIsStoredAfterTheCheckShownAsAChipThatSearchesAndRemovedOnYes() {
        start();
        type("");
        RecyclerView list = type("ماست");
        LocalDatabase db = new LocalDatabase(act);
        db.open();
        // The search lands in the local search history table; the wait ends at exactly one row.
        waitFor(() -> db.getSearchHistory().getCount() == 1);
        type("");
        ViewGroup chips = act.findViewById(R.id.ln_search_chips);
        // With the field empty the chips show, and tapping one refills the field and runs the
        // search.
        chips.getChildAt(0).findViewById(R.id.chip_search).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("ماست", text(act, R.id.search_et2));
        type("");
        assertEquals(View.VISIBLE, act.findViewById(R.id.ln_search_history).getVisibility());
        // The same search twice still leaves one chip.
        assertEquals(1, chips.getChildCount());

        act.findViewById(R.id.tv_search_history_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> chips.getChildCount() == 0);
        assertEquals(View.GONE, act.findViewById(R.id.ln_search_history).getVisibility());
        assertEquals(0, db.getSearchHistory().getCount());
    }

    @Test
    public void theProductDialogSellsUpToTheMaxQuantityAndDownToNone() throws Exception {
        openScanner();
        Dialog dialog = scan("6260100300028");
        // Add puts in 1. Of five plus taps only four count: the count stops at 5 and the fifth tap
        // shows notmojud.
        dialog.findViewById(R.id.addsabad).performClick();
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.plus).performClick();
        }
        waitForToast(act.getString(R.string.notmojud));
        assertEquals("5", text(dialog.getWindow().getDecorView(), R.id.numitems));
        for (int i = 0; i < 5; i++) {
            dialog.findViewById(R.id.mines).performClick();
        }
        // Five minus taps bring the count to none, so the add button returns and the count row is
        // hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.addsabad).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.added_ln).getVisibility());

        // A product added with only an id, a title, a price and a barcode shows not_available on
        // its add button when scanned.
        server.data().getJSONArray("products").put(new JSONObject().put("id", "9").put("title", "نان")
                .put("price", 5000).put("barcode", "1234567"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(act.getString(R.string.not_available), text(scan("1234567").getWindow().getDecorView(), R.id.addsabad));
    }

    @Test
    public void aBarcodeFrameIsDecodedLookedUpAndShownInTheProductDialog() throws Exception {
        openScanner();
        // An unknown code shows the not-found toast instead of a dialog.
        show("1111111");
        waitForToast(act.getString(R.string.prod_not_found_with_this_barcode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View dialog = scan("6260100300011").getWindow().getDecorView();
        // A found code first toasts prod_code followed by the code, then the dialog shows the
        // title and the grouped price with toman and a trailing space.
        assertEquals(act.getString(R.string.prod_code) + "6260100300011", ShadowToast.getTextOfLatestToast());
        assertEquals("شیر پرچرب یک لیتری", text(dialog, R.id.title));
        assertEquals("35,000" + act.getString(R.string.toman) + " ", text(dialog, R.id.price));
    }

    @Test
    public void theVoiceResultIsTypedAndSearched() {
        start().findViewById(R.id.voicesearch).performClick();
        Intent voice = waitForStart(act);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The recognizer is asked for language "fa".
        assertEquals("fa", voice.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(act).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("لوبیا", "لوبیا چیتی"))));
        // Only the first result is typed into the field, and it is searched, giving one row.
        assertEquals("لوبیا", text(act, R.id.search_et2));
        waitFor(() -> rows(act.findViewById(R.id.products)) == 1);
    }
}
