/*
 * Shows a summary screen of the user's orders. On creation it shows a loading dialog and fetches
 * per-status order counts from the server with a GET request. It then fills the count badges and
 * the user's name from the JSON reply and dismisses the dialog. Each public View handler opens the
 * Order screen with a "stat" extra that selects which orders it lists.
 */
package com.obtedor.dorchika;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;

import z6.JsonGetTask;
import z6.ApiConfig;
import z6.LoadingDialog;
import z6.ToastHelper;
import z6.ResponseListener;

public class OrderMain extends AppCompatActivity {

    /**
     * Created and shown in initLoader before loadOrders runs, so it already exists when either
     * response path calls dismiss; both the error branch and showOrderCounts close it.
     */
    private LoadingDialog loader;

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        new AppHelper(this).setTitle(getString(R.string.orders));
        AppHelper.setupDrawer(this);
    }

    private void initLoader() {
        // The dialog stays up until the order counts arrive or the load fails, blocking the screen
        // while the counts are missing.
        loader = new LoadingDialog(this);
        loader.show("");
    }

    private void loadOrders() {
        // n is a random whole number from 1000000000 to 9999999999 that is added to the URL, so
        // each request URL differs; for example, Math.random() = 0.5 gives 0.5 * 9000000000 +
        // 1000000000 = 5500000000.
        long min_num = 1000000000;
        long max_num = 9999999999L;
        long n = (long) Math.floor(Math.random() * (max_num - min_num + 1) + min_num);

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // The literal "errordade" is the only failure signal the listener checks; any
                // other reply goes on to be parsed as JSON.
                if (result.equals("errordade")) {
                    ToastHelper.show(getApplicationContext(), getString(R.string.problemload));
                    loader.dismiss("");
                } else {
                    showOrderCounts(result);
                }
            }
        };

        // The user id from AppHelper tells the server whose orders to count; the false flag is
        // passed straight through to JsonGetTask.
        new JsonGetTask(listener, false, this, "").execute(ApiConfig.baseUrl + "/getOrderMains.php?n=" + n + "&uid=" + AppHelper.getUserId(this));
    }

    private void showOrderCounts(String json) {
        TextView waitingPayment = (TextView) findViewById(R.id.tv_orders_waitingpayment);
        TextView amadeSazi = (TextView) findViewById(R.id.tv_orders_packing);
        TextView marjue = (TextView) findViewById(R.id.tv_orders_marjoo);
        TextView tahvilshode = (TextView) findViewById(R.id.tv_orders_tahvilshode);
        TextView laghv = (TextView) findViewById(R.id.tv_orders_laghv);
        TextView name = (TextView) findViewById(R.id.tv_ordermains_user);

        try {
            // A reply that is not a JSON object throws here and goes to the catch, which shows the
            // same load-problem toast as the "errordade" case.
            JSONObject obj = new JSONObject(json);

            String amadeSaziCount, allOrdersCount, tahvilshodeCount, marjueCount, laghvCount;
            // optString returns an empty string for a missing key, and "" is not "0", so a missing
            // count still makes its badge visible, with blank text.
            amadeSaziCount = obj.optString("amadeSaziSefaresh");
            allOrdersCount = obj.optString("allOrders");
            tahvilshodeCount = obj.optString("tahvilshode");
            marjueCount = obj.optString("marjue");
            laghvCount = obj.optString("laghv");
            // A count of exactly "0" leaves the badge in whatever visibility the layout gives it;
            // any other value makes the badge visible and shows the number.
            if (!amadeSaziCount.equals("0")) {
                amadeSazi.setVisibility(View.VISIBLE);
                amadeSazi.setText(amadeSaziCount);
            }
            if (!allOrdersCount.equals("0")) {
                waitingPayment.setVisibility(View.VISIBLE);
                waitingPayment.setText(allOrdersCount);
            }
            if (!laghvCount.equals("0")) {
                laghv.setVisibility(View.VISIBLE);
                laghv.setText(laghvCount);
            }
            if (!tahvilshodeCount.equals("0")) {
                tahvilshode.setVisibility(View.VISIBLE);
                tahvilshode.setText(tahvilshodeCount);
            }
            if (!marjueCount.equals("0")) {
                marjue.setVisibility(View.VISIBLE);
                marjue.setText(marjueCount);
            }
            // fromHtml turns markup in the server-sent name into styled text instead of showing
            // the tags literally.
            name.setText(Html.fromHtml(obj.optString("name")));

        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.show(getApplicationContext(), getString(R.string.problemload));
        }

        // Placed after the try/catch so the loading dialog closes whether or not parsing
        // succeeded.
        loader.dismiss("");
    }

    /**
     * Like the handlers below, this public method takes a single View, the signature an XML
     * android:onClick handler needs; it starts Order with the stat code this button stands for.
     */
    public void laghvShode(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "10");
        startActivity(i);
    }

    public void marjuShode(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "11");
        startActivity(i);
    }

    public void tahvilShode(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "9");
        startActivity(i);
    }

    public void taiedSefaresh(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "9");
        startActivity(i);
    }

    public void waitingPayment(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "waitingPayment");
        startActivity(i);
    }

    public void amadeBeErsal(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "3");
        startActivity(i);
    }

    public void allOrders(View v) {
        Intent i = new Intent(this, Order.class);
        i.putExtra("stat", "999");
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, setting the status bar to the gray colour resource before
        // the layout is inflated.
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ordersmain);
        // initLoader must come before loadOrders, because the response callback dismisses the
        // loader and would fail on a null field.
        initLoader();
        loadOrders();
        setupToolbar();
    }
}
