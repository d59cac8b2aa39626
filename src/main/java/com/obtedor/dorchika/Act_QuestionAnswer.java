/*
 * Lists the questions and answers for one item, identified by the "pid" int extra, and lets a
 * logged-in user submit a new question. onCreate reads the extra, requests page 0 of the list and
 * builds the title bar. showAnswers turns each response into a new adapter or appends it to the
 * existing one, and switches between the list and a not-found label. askQuestion sends a user
 * whose ApiConfig.uid is "0" to login; otherwise it opens a dialog whose submit button posts the
 * question and, on an "ok" reply, closes the dialog and shows a confirmation.
 */
package com.obtedor.dorchika;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import x6.AppHelper;

import y6.QuestionAnswerAdapter;
import y6.QuestionAnswerItem;

import z6.ApiConfig;
import z6.DialogButtonListener;
import z6.JsonGetTask;
import z6.JsonPostTask;
import z6.MessageDialog;
import z6.ResponseListener;
import z6.ToastHelper;

public class Act_QuestionAnswer extends AppCompatActivity {

    RecyclerView recyclerView;
    QuestionAnswerAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Read once in initViews. getInt returns 0 when the extras have no "pid" key, and that 0 is
     * then sent with every request.
     */
    int pid;
    Bundle extras;
    /**
     * Serves as both the loading indicator and the not-found message.
     */
    TextView loading;

    private void showAnswers(String output) {
        final List<QuestionAnswerItem> items = AppHelper.parseQuestionAnswers(output);
        if (items != null) {
            if (adapter == null) {
                adapter = new QuestionAnswerAdapter(this, items);
                // The adapter receives pid as a string, set right after construction and before it
                // is attached.
                adapter.pid = String.valueOf(pid);
                recyclerView.setAdapter(adapter);

                // An empty first result shows the label with its not-found text and leaves the
                // list's visibility unchanged.
                if (items.size() == 0) {

                    loading.setVisibility(View.VISIBLE);
                    loading.setText("موردی یافت نشد....");

                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }

            } else if (items.size() > 0) {

                // Later non-empty results are appended. An empty later result changes nothing.
                adapter.addItems(items);
            }
        } else {
            // A null parse result hides the list, whether or not an adapter already exists.
            loading.setVisibility(View.VISIBLE);
            loading.setText("موردی یافت نشد....");
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setupTitleBar() {
        AppHelper helper = new AppHelper(this);
        helper.setTitle("پرسش و پاسخ");
        helper.setupBackButton();
        helper.setupMenuButton();
        AppHelper.initToolbar(this);

    }

    private void initViews(){
        extras = getIntent().getExtras();
        pid = extras.getInt("pid");
        recyclerView = (RecyclerView) findViewById(R.id.rc_QuestionAnswer);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        loading =  findViewById(R.id.loading);
    }

    private void showAskDialog(){
        final Dialog d_et = new Dialog(this,R.style.DialogStyler);
        d_et.setContentView(R.layout.dialog_ask_question);
        d_et.findViewById(R.id.img_dlg_ask_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d_et.dismiss();//close dialog
                    }
                });
        // Declared final so the submit listener can read the typed text.
        final EditText et = d_et.findViewById(R.id.et_dlg_ask_question);


        d_et.findViewById(R.id.bt_dlg_ask_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String question =  et.getText().toString();

                        // Questions shorter than 10 characters, spaces included, are refused and
                        // the dialog stays open. For example, "How much?" has 9 characters and is
                        // rejected.
                        if(question.length()<10){
                            ToastHelper.show(Act_QuestionAnswer.this,"طول پیام کوتاه است");
                            return;
                        }

                        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                        // Uri.Builder is used only to form-encode the fields. getEncodedQuery
                        // returns "uid=...&pid=...&question_id=0&what=QA&msg=..." with no leading
                        // '?', and percent-encodes the question text.
                        String data = new Uri.Builder()
                                .appendQueryParameter("uid", ApiConfig.uid)
                                .appendQueryParameter("pid", String.valueOf(pid))
                                .appendQueryParameter("question_id", "0")
                                .appendQueryParameter("what", "QA")
                                .appendQueryParameter("msg", question)
                                .build()
                                .getEncodedQuery();
                        // The random n goes only in the URL; the question fields travel in the
                        // POST body.
                        new JsonPostTask(
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(String output) {
                                        // Only these three replies are handled. Any other reply
                                        // shows nothing and leaves the dialog open with its text.
                                        if (output.equals("errordade")) {
                                            ToastHelper.show(Act_QuestionAnswer.this.getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                                        } else if (output.equals("ok")) {
                                            // On success the confirmation opens before the
                                            // question dialog is dismissed.
                                            showSubmitSuccessDialog();
                                            d_et.dismiss();//close dialog

                                        } else if (output.equals("err")) {
                                            ToastHelper.show(Act_QuestionAnswer.this, getString(R.string.problem));
                                        }
                                    }
                                },
                                false,
                                Act_QuestionAnswer.this, "",
                                data).execute(ApiConfig.baseUrl + "/getQuestionAnswer.php?n="+n);
                    }
                });

        // Copying the window's current attributes keeps all other settings, so applying them after
        // show() changes only the width and height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d_et.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d_et.show();
        d_et.getWindow().setAttributes(lp);
    }

    private void loadAnswers() {
        // Same random 10-digit "n" as elsewhere, from 1000000000 to 9999999999.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {

                if (output.equals("errordade")) {
                    ToastHelper.show(Act_QuestionAnswer.this, getString(R.string.problem));
                } else {
                    showAnswers(output);
                }

            }

        }, false, Act_QuestionAnswer.this, "").execute(ApiConfig.baseUrl + "/getQuestionAnswer.php?what=getQA&pid="+pid+"&n=" + n+"&page=0");
    }

    /**
     * Only button index 1 dismisses this dialog.
     */
    private void showSubmitSuccessDialog(){
        final MessageDialog dialog = new MessageDialog(
                Act_QuestionAnswer.this,
                "",
                "سوال شما با موفقیت ثبت شد و پس از تایید نمایش داده خواهد شد"
        );
        dialog.setType(MessageDialog.TYPE_INFO);
        dialog.setOnButtonClickListener(
                new DialogButtonListener() {
                    @Override
                    public void onButtonClick(int which) {
                        if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                }
        );
        dialog.show();
    }

    /**
     * A layout click handler.
     */
    public void askQuestion(View v) {

        // A uid of "0" is treated as not logged in.
        if (ApiConfig.uid.equals("0")) {
            AppHelper.requireLogin(this);
        } else {
            showAskDialog();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status bar colour is set before super.onCreate runs.
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qa);

        initViews();

        loadAnswers();

        setupTitleBar();
    }
}
