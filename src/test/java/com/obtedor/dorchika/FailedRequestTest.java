/*
 * Stops the server, then builds screens one after another and checks that each shows its own
 * failure text: problem, problemload or nointernet. It also checks that no loading dialog is left
 * open where waitForNoDialog is called.
 */
package com.obtedor.dorchika;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FailedRequestTest extends ServerTestBase {

    @Test
    public void eachScreenSaysItsRequestFailedAndTakesItsLoadingDialogDown() {
        server.stop();
        CustomerClub club = Robolectric.buildActivity(CustomerClub.class).setup().get();
        waitForToast(club.getString(R.string.problem));
        waitForNoDialog();
        // Clears old toasts so the next screen's check cannot be met by a toast from the screen
        // before.
        ShadowToast.reset();
        Robolectric.buildActivity(Act_WithDrawKifPul.class).setup();
        waitForToast(club.getString(R.string.problem));
        Robolectric.buildActivity(OrderMain.class).setup();
        waitForToast(club.getString(R.string.problemload));
        waitForNoDialog();
        ShadowToast.reset();
        Robolectric.buildActivity(ShopInfo.class, new Intent(context(), ShopInfo.class).putExtra("shopId", "1")).setup();
        waitForToast(club.getString(R.string.problemload));
        waitForNoDialog();
        Robolectric.buildActivity(ShopsProds.class, new Intent(context(), ShopsProds.class).putExtra("shopId", "1")).setup();
        waitForToast(club.getString(R.string.nointernet));
        waitForNoDialog();
    }
}
