/*
 * Shows the customer club screen: the user's point total and a grid of prizes, both read from one
 * bashgah_prizes response. initViews opens a loading dialog, and the request's callback dismisses
 * it. showPrizes stores the score in point and passes it to PrizeAdapter as an int. Prizes are
 * requested in onCreate and again in every onStart, and emtiazHistory opens Act_BashgahHistory.
 */
package com.obtedor.dorchika;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.dorchika.Util.RtlGridLayoutManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;

import y6.PrizeAdapter;
import y6.PrizeItem;

import z6.ApiConfig;
import z6.JsonGetTask;
import z6.LoadingDialog;
import z6.ResponseListener;
import z6.ToastHelper;

public class CustomerClub extends AppCompatActivity {

    RecyclerView recyclerView;
    PrizeAdapter adapter;
    LoadingDialog progressDialog;
    /**
     * Defaults to "0" and is reset to "0" if the response is not a JSON object; a missing or empty
     * score reads as "0". It is later parsed as an int for the adapter.
     */
    String point = "0";

    private void showPrizes(String result){

        try {
            // optInt also converts a numeric string. For example, "emtiaz": "120" gives point =
            // "120".
            point = String.valueOf(new JSONObject(result).optInt("emtiaz"));
            TextView textView = (TextView) findViewById(R.id.tv_customerclub_mojudi);
            // Appends to the label's title, so a reload from onStart() does not repeat it.
            textView.setText(getString(R.string.club_title)+"\nامتیاز شما : "+point);
        } catch (JSONException e) {
            point="0";
            e.printStackTrace();
        }


        final List<PrizeItem> items = AppHelper.parsePrizes(result);
        if (items != null) {

            // The adapter is built only once. Later responses, such as the one from onStart,
            // refresh the points label but not the grid or the adapter's bashgahPoint.
            if (adapter == null) {
                adapter = new PrizeAdapter(CustomerClub.this, items);
                // point always holds digits here, because it comes from optInt or the "0"
                // fallback.
                adapter.bashgahPoint = Integer.valueOf(point);
                recyclerView.setAdapter(adapter);
                if (items.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initViews(){
        progressDialog = new LoadingDialog(CustomerClub.this);
        progressDialog.show("");

        recyclerView = (RecyclerView) findViewById(R.id.rc_customerclub);
        // Uses one column fewer than the product_grid_count resource; for example, a value of 3
        // gives 2 columns.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, getResources().getInteger(R.integer.product_grid_count)-1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

    }

    private void loadPrizes(){
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {

                if (output.equals("errordade")) {
                    ToastHelper.show(CustomerClub.this, getString(R.string.problem));
                } else {
                    showPrizes(output);
                }
                // Dismissed after both branches, so the loading dialog closes even when the
                // request fails.
                progressDialog.dismiss("");

            }

        }, false, CustomerClub.this, "")
                .execute(ApiConfig.baseUrl+"/bashgah.php?what=bashgah_prizes&n=" + n + "&uid=" + ApiConfig.uid);
    }

    /**
     * A layout click handler.
     */
    public void emtiazHistory(View v) {

        Intent intent = new Intent(CustomerClub.this, Act_BashgahHistory.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_customerclub);

        initViews();
        loadPrizes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again each time the screen becomes visible, so returning
        // from the history screen reloads the prizes.
        loadPrizes();
    }
}
