/*
 * Shows the user's withdrawal requests and lets them file a new one for an amount typed into a
 * dialog. onCreate prepares the list and loads it from getKifWithdraw.php. Tapping the cv_withdraw
 * card opens an AlertDialog with an input field, and its confirm button posts the amount through
 * requestWithdraw. An "ok" reply reloads the whole list, and any other reply text is shown as a
 * toast.
 */
package com.obtedor.dorchika;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import x6.AppHelper;

import y6.WithdrawAdapter;
import y6.WithdrawItem;

import z6.ApiConfig;
import z6.JsonGetTask;
import z6.JsonPostTask;
import z6.ResponseListener;
import z6.ToastHelper;

public class Act_WithDrawKifPul extends AppCompatActivity {

    RecyclerView recyclerView;
    WithdrawAdapter adapter;
    /**
     * loadWithdrawList clears the adapter before calling this, so each load builds a new adapter.
     * A null parse result leaves the list empty.
     */
    private void showWithdrawList(String output){

        List<WithdrawItem> items = AppHelper.parseWithdrawals(output);
        if (items != null) {

            if (adapter == null) {
                adapter = new WithdrawAdapter(Act_WithDrawKifPul.this, items);
                recyclerView.setAdapter(adapter);
                if (items.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }else if (items.size() > 0) {

                adapter.addItems(items);
            }
        }
    }

    private void initViews(){

        recyclerView = (RecyclerView) findViewById(R.id.rc_withdraw);
        // The layout manager is kept local because only the RecyclerView refers to it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
    }

    private void loadWithdrawList(){

        // Random 10-digit "n" from 1000000000 to 9999999999. For example, Math.random() = 0.25
        // gives 2250000000 + 1000000000 = 3250000000.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {

                if (output.equals("errordade")) {

                    // On a failed request, the progress bar and any rows already shown are left as
                    // they were.
                    ToastHelper.show(Act_WithDrawKifPul.this, getString(R.string.problem));

                } else {
                    // Dropping the adapter first makes showWithdrawList build a new one. A reload
                    // after a new request therefore replaces the rows instead of appending them.
                    recyclerView.setAdapter(null);
                    adapter = null;
                    // The progress bar is hidden only once a successful response arrives.
                    findViewById(R.id.pg_kifpul).setVisibility(View.GONE);
                    findViewById(R.id.rc_withdraw).setVisibility(View.VISIBLE);
                    showWithdrawList(output);
                }

            }

        }, false, Act_WithDrawKifPul.this, "").execute(ApiConfig.baseUrl + "/getKifWithdraw.php?uid="+ApiConfig.uid+"&n="+n);
    }

    /**
     * The amount is sent as the raw typed text; this class does no numeric parsing of it.
     */
    private void requestWithdraw(String mablagh){

        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;

        // The amount and uid go in a form-encoded POST body, together with two flags fixed at
        // "true".
        String data = new Uri.Builder()
                .appendQueryParameter("mablagh", mablagh)
                .appendQueryParameter("uid", ApiConfig.uid)
                .appendQueryParameter("submitBarsasht", "true")
                .appendQueryParameter("app", "true")
                .build()
                .getEncodedQuery();
        new JsonPostTask(
                new ResponseListener() {
                    @Override
                    public void onResponse(String output) {
                        if (output.equals("errordade")) {
                            ToastHelper.show(Act_WithDrawKifPul.this.getApplicationContext(), "اتصال اینترنت را بررسی کنید");

                        } else if (output.equals("ok")) {
                            loadWithdrawList();
                        }else {
                            // Any reply other than "errordade" or "ok" is shown to the user word
                            // for word.
                            ToastHelper.show(Act_WithDrawKifPul.this, output);
                        }
                    }
                },
                true, Act_WithDrawKifPul.this, "",
                data).execute(ApiConfig.baseUrl + "/kifpul_req.php?n="+n);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawkifpul);

        initViews();
        loadWithdrawList();
        // Loaded once and captured by every amount field created on later taps.
        final Typeface typeface = AppHelper.getTypeface(this);


        View cardView = this.findViewById(R.id.cv_withdraw);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new field is created on each tap, so every dialog starts empty.
                EditText editText = new EditText(Act_WithDrawKifPul.this);
                editText.setGravity(Gravity.RIGHT);
                editText.setTypeface(typeface);
                editText.setRawInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
                editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED);
                editText.setHint("تومان");
                new AlertDialog.Builder(Act_WithDrawKifPul.this)
                        .setTitle("")
                        .setMessage("مبلغ درخواستی جهت برداشت از کیف پول را وارد کنید")
                        .setView(editText)
                        .setPositiveButton("ثبت درخواست", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String mablagh = editText.getText().toString();
                                // This counts characters, not value: "500" is refused and "5000"
                                // is accepted.
                                if (mablagh.length() > 3) {
                                    requestWithdraw(mablagh);
                                } else {
                                    // AlertDialog buttons close the dialog after their handler
                                    // runs, so a refused amount has to be entered again after
                                    // another tap.
                                    ToastHelper.show(Act_WithDrawKifPul.this, "مبلغ صحیح وارد کنید");
                                }

                            }
                        })
                        .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling also hides the soft keyboard opened for the amount
                                // field, while the field is still on screen.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }).show();

            }
        });

    }
}
