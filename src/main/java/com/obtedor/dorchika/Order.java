/*
 * Fetches the user's orders for the stat extra from getOrders.php and lists each with its number
 * and price on the first line and its date on the second; a reply of errordade shows the
 * problemload toast instead.
 */
package com.obtedor.dorchika;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x6.AppHelper;
import z6.ApiConfig;
import z6.JsonGetTask;
import z6.ResponseListener;
import z6.ToastHelper;

// The user's orders in one state (extra "stat"; 999: all of them).
public class Order extends AppCompatActivity {

    /**
     * Turns the reply's orders array into title and date rows for a two-line SimpleAdapter. A JSON
     * error stops the loop but keeps the rows made so far; when no row results, the empty text
     * shows R.string.no_order, and the adapter is set anyway, so the list ends up empty.
     */
    private void showOrders(String output) {
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            JSONArray orders = new JSONObject(output).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                Map<String, String> row = new HashMap<>();
                // The title comes from the order_number format with the order id and the formatted
                // price followed by the toman string; missing fields become empty strings through
                // optString.
                row.put("title", getString(R.string.order_number, order.optString("id"),
                        AppHelper.formatPrice(order.optString("price")) + getString(R.string.toman)));
                row.put("date", order.optString("date"));
                rows.add(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (rows.isEmpty()) {
            TextView empty = (TextView) findViewById(R.id.tv_list_empty);
            empty.setText(R.string.no_order);
            empty.setVisibility(View.VISIBLE);
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getString(R.string.orders));
        helper.setupBackButton();

        // n lies between 1000000000 and 9999999999, a fresh value in each request URL.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {
                if (output.equals("errordade")) {
                    ToastHelper.show(Order.this, getString(R.string.problemload));
                } else {
                    showOrders(output);
                }
            }
        }, true, this, "").execute(ApiConfig.baseUrl + "getOrders.php?uid=" + AppHelper.getUserId(this)
                + "&stat=" + getIntent().getStringExtra("stat") + "&n=" + n);
    }
}
