/*
 * Robolectric tests of the wallet withdrawal screen against the test server from ServerTestBase.
 * After a login, the screen lists the server's withdrawal requests, and the amount dialog either
 * posts a new request or shows a toast. The screen is built once per test and reused, so later
 * list calls wait on the same RecyclerView.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class WithdrawTest extends ServerTestBase {

    private Act_WithDrawKifPul screen;

    private RecyclerView list(int count) {
        screen = screen != null ? screen : Robolectric.buildActivity(Act_WithDrawKifPul.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rc_withdraw);
        // The wait ends only at exactly count rows, so a request listed twice after the reload
        // would not satisfy list(3).
        waitFor(() -> list.getAdapter() != null && rows(list) == count);
        return list;
    }

    private void ask(String amount) {
        screen.findViewById(R.id.cv_withdraw).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(amount);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsTheRequestsAndAPostedOneShowsOnceAfterTheReload() throws Exception {
        login("1");
        RecyclerView list = list(2);
        assertEquals(View.GONE, screen.findViewById(R.id.pg_kifpul).getVisibility());
        assertEquals("50,000 تومان\nدر انتظار بررسی\n2024/03/25\n", allText(list.getChildAt(0)));
        ask("1000");
        assertTrue(allText(list(3).getChildAt(0)).startsWith("1,000 تومان"));
    }

    @Test
    public void threeCharactersAreRejectedUnsentAndTheServersRefusalIsShown() throws Exception {
        login("1");
        list(2);
        ask("999");
        waitForToast("مبلغ صحیح وارد کنید");
        // Checked after the toast has shown, the server still holds its two starting requests, so
        // 999 was never posted.
        assertEquals(2, server.data().getJSONArray("withdraws").length());
        ask("9000000");
        waitForToast("مبلغ درخواستی بیشتر از موجودی کیف پول شماست");
    }
}
