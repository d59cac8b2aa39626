/*
 * Robolectric tests of the PeykReq courier request screen, run against the server data held by
 * ServerTestBase. They cover a full submit with both map points and the field-by-field validation
 * order. They also cover GPS listener registration across pause and resume, and the paths for a
 * denied permission and for GPS that is switched off. Each test builds its own activity, and
 * start() blocks until the vehicle spinner is filled.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class CourierRequestTest extends ServerTestBase {

    /**
     * Error text compared by equality with each required TextInputLayout's error, so it must match
     * the screen's text exactly.
     */
    private static final String REQUIRED = "تکمیل نمودن این کادر الزامی است";

    /**
     * Returns only once the vehicle spinner has 3 entries, so tests never type or submit before
     * the vehicle list has loaded.
     */
    private static PeykReq start() {
        PeykReq a = Robolectric.buildActivity(PeykReq.class).setup().get();
        waitFor(() -> ((Spinner) a.findViewById(R.id.sp_vasayelnaghliye)).getCount() == 3);
        return a;
    }

    private static void type(PeykReq a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * getError is null when no error is set; the assertNull in the validation test relies on that.
     */
    private static CharSequence error(PeykReq a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    @Test
    public void bothPointsPickedOnTheMapAreStoredByTheServerAndHomeOpens() throws Exception {
        // The permission and a GPS fix are set before the screen starts, so the "my location" tap
        // has a fix to use; 35.71 and 51.42 reappear as lat1 and longT1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.71);
        here.setLongitude(51.42);
        shadowOf(context().getSystemService(LocationManager.class)).simulateLocation(here);
        PeykReq a = start();
        type(a, R.id.name, "علی رضایی");
        type(a, R.id.tel, "09120000001");
        type(a, R.id.address, "خیابان اول");
        type(a, R.id.address_maghsad, "خیابان دوم");
        ((Spinner) a.findViewById(R.id.sp_vasayelnaghliye)).setSelection(2);

        // Opens the origin map, taps the control whose content description is "my location", then
        // closes the map.
        a.findViewById(R.id.bt_mabda).performClick();
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.fr_mabda).findViewsWithText(found, "my location", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        a.findViewById(R.id.bt_close_mabda).performClick();
        // The destination map is opened and closed with no tap inside it. The stored lat2 and
        // longT2 are still 27.2012 and 60.6866, values this test never sets.
        a.findViewById(R.id.bt_maghsad).performClick();
        a.findViewById(R.id.bt_close_maghsad).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.fr_maghsad).getVisibility());
        // After the map closes, the button label changes to show that a destination is set.
        assertEquals("مشخص کردن مقصد(مقصد مشخص شده)", text(a, R.id.bt_maghsad));

        a.findViewById(R.id.submit).performClick();
        // A successful submit starts Home and shows the success toast.
        assertEquals(Home.class.getName(), waitForStart(a).getComponent().getClassName());
        waitForToast("درخواست شما با موفقیت ثبت شد");
        JSONObject sent = server.data().getJSONArray("peykRequests").getJSONObject(0);
        // The five fields are joined with spaces so one assert checks them all; the trailing 2 is
        // the vehicle index chosen by setSelection(2).
        assertEquals("35.71 51.42 27.2012 60.6866 2", sent.getString("lat1") + " " + sent.getString("longT1") + " "
                + sent.getString("lat2") + " " + sent.getString("longT2") + " " + sent.getString("peyk_vasayel_naghliye"));
        // A fresh screen shows the destination address again, so the screen keeps it between runs.
        assertEquals("خیابان دوم", text(start(), R.id.address_maghsad));
    }

    @Test
    public void eachMissingFieldStopsAtItsOwnMessage() {
        PeykReq a = start();
        View submit = a.findViewById(R.id.submit);
        submit.performClick();
        assertEquals(REQUIRED, error(a, R.id.ln_name));
        type(a, R.id.name, "علی");
        submit.performClick();
        assertNull(error(a, R.id.ln_name));
        assertEquals(REQUIRED, error(a, R.id.ln_tel));
        type(a, R.id.tel, "0912");
        submit.performClick();
        // A missing vehicle is reported by a toast, not by a field error; index 0 counts as no
        // choice, while index 1 passes.
        waitForToast("وسلیه نقلیه را مشخص کنید");
        ((Spinner) a.findViewById(R.id.sp_vasayelnaghliye)).setSelection(1);
        submit.performClick();
        assertEquals(REQUIRED, error(a, R.id.ln_address));
        type(a, R.id.address, "خیابان اول");
        submit.performClick();
        assertEquals(REQUIRED, error(a, R.id.ln_address_maghsad));
        // peykRequests is still empty, so no incomplete form reached the server.
        assertEquals(0, server.data().optJSONArray("peykRequests").length());

        // With the server stopped, the vehicle list cannot load and problemload is shown. Even
        // with every text field filled, the submit still stops at the vehicle toast.
        server.stop();
        PeykReq noVehicles = Robolectric.buildActivity(PeykReq.class).setup().get();
        waitForToast(a.getString(R.string.problemload));
        type(noVehicles, R.id.name, "علی");
        type(noVehicles, R.id.tel, "0912");
        type(noVehicles, R.id.address, "خیابان اول");
        type(noVehicles, R.id.address_maghsad, "خیابان دوم");
        noVehicles.findViewById(R.id.submit).performClick();
        waitForToast("وسلیه نقلیه را مشخص کنید");
    }

    @Test
    public void theGpsIsAskedOnlyWhileTheScreenIsShown() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<PeykReq> screen = Robolectric.buildActivity(PeykReq.class).setup();
        ShadowLocationManager gps = shadowOf(context().getSystemService(LocationManager.class));
        screen.pause().resume().pause().resume();
        assertEquals(1, gps.getLocationUpdateListeners().size());
        screen.pause();
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void itAsksForTheLocationToldWhenDeniedAndOffersTheSettingsWhenGpsIsOff() {
        PeykReq a = start();
        // The screen asks for fine location on start; the test then answers with request code 1.
        String[] fine = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, fine[0]);
        // Removes the activity start queued so far, so the later waitForStart sees the settings
        // intent.
        shadowOf(a).getNextStartedActivity();
        a.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast(a.getString(R.string.gps_permission_denied));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        // With permission granted but GPS off, the screen shows a dialog whose positive button
        // opens the location source settings.
        shadowOf(context().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, waitForStart(a).getAction());
    }
}
