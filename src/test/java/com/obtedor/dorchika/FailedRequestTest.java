package com.obtedor.dorchika;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FailedRequestTest extends ServerTestBase {

    @Test
    public void eachListScreenSaysItsRequestFailed() {
        server.stop();
        CustomerClub club = Robolectric.buildActivity(CustomerClub.class).setup().get();
        waitForToast(club.getString(R.string.problem));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowToast.reset();
        Robolectric.buildActivity(Act_WithDrawKifPul.class).setup();
        waitForToast(club.getString(R.string.problem));
        Robolectric.buildActivity(OrderMain.class).setup();
        waitForToast(club.getString(R.string.problemload));
    }
}
