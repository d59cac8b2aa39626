/*
 * Tests of Act_QuestionAnswer, opened from a search result or by pid. They check the
 * answered-question list or its not-found text, and the toolbar's menu and back buttons. A guest
 * logs in by mobile inside the ask dialog before a question can be sent. A question that is too
 * short stays local, and a server error keeps the dialog and its text.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import z6.ApiConfig;

public class QuestionAnswerTest extends ServerTestBase {

    /**
     * pid is put as an int extra.
     */
    private static Act_QuestionAnswer open(int pid) {
        Intent intent = new Intent(context(), Act_QuestionAnswer.class).putExtra("pid", pid);
        return Robolectric.buildActivity(Act_QuestionAnswer.class, intent).setup().get();
    }

    // Taps "ask" and, in the dialog it opens, types text and taps the button.
    private static Dialog ask(Act_QuestionAnswer qa, int field, String text, int button) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the ask button by its visible text and taps the first match.
        qa.getWindow().getDecorView().findViewsWithText(found, "ثبت پرسش", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void aSearchResultsCardOpensItsAnsweredQuestionsOrNoneAndTheToolbarWorks() {
        // The search finds one card, and the intent that its click starts is used to build the
        // screen.
        SearchAct search = Robolectric.buildActivity(SearchAct.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et2)).setText("شیر");
        RecyclerView results = search.findViewById(R.id.products);
        waitFor(() -> rows(results) == 1);
        results.getChildAt(0).performClick();
        Act_QuestionAnswer qa = Robolectric.buildActivity(Act_QuestionAnswer.class, waitForStart(search)).setup().get();
        RecyclerView list = qa.findViewById(R.id.rc_QuestionAnswer);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        // The row shows the question, the answer and the asker's name, one per line.
        assertEquals("تاریخ تولید کی است؟\nهمین هفته.\nمریم احمدی\n", allText(list.getChildAt(0)));
        assertEquals("پرسش و پاسخ", text(qa, R.id.tv_toolbar_title));
        qa.findViewById(R.id.img_menu).performClick();
        assertEquals(Home.class.getName(), waitForStart(qa).getComponent().getClassName());
        // The back button finishes the activity.
        qa.findViewById(R.id.img_back).performClick();
        assertTrue(qa.isFinishing());

        // pid 2 has no answered questions, so the loading text turns into the not-found text.
        Act_QuestionAnswer none = open(2);
        waitFor(() -> text(none, R.id.loading).equals("موردی یافت نشد...."));
    }

    @Test
    public void aGuestLogsInByMobileThenAsksAndSeesTheSuccessDialog() {
        // As a guest, asking first opens a login dialog; entering the mobile number logs in as uid
        // 2, stored both in ApiConfig.uid and in the settings preferences.
        Act_QuestionAnswer qa = open(1);
        ask(qa, R.id.et_login_mobile, "09120000002", R.id.bt_login_submit);
        waitFor(() -> ApiConfig.uid.equals("2"));
        assertEquals("2", context().getSharedPreferences("settings", 0).getString("uid", ""));

        // Once logged in, asking opens the question dialog, which closes after a successful send,
        // and a success message follows.
        Dialog asking = ask(qa, R.id.et_dlg_ask_question, "شیر بدون لاکتوز هم دارید؟", R.id.bt_dlg_ask_submit);
        waitFor(() -> !asking.isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد", message.getText().toString());
    }

    @Test
    public void aShortQuestionIsNotSentAndTheServersErrKeepsTheText() {
        login("9");
        Act_QuestionAnswer qa = open(1);
        // The short text is refused before any request is made and shows the too-short toast.
        Dialog asking = ask(qa, R.id.et_dlg_ask_question, "کوتاه", R.id.bt_dlg_ask_submit);
        waitForToast("طول پیام کوتاه است");
        EditText field = asking.findViewById(R.id.et_dlg_ask_question);
        field.setText("سوالی به اندازه کافی بلند");
        asking.findViewById(R.id.bt_dlg_ask_submit).performClick();
        // For user 9 the send ends in the problem toast, while the dialog stays open with the
        // typed text intact.
        waitForToast(qa.getString(R.string.problem));
        assertTrue(asking.isShowing());
        assertEquals("سوالی به اندازه کافی بلند", field.getText().toString());
    }
}
