/*
 * Shows a paged list of club-point history for the current user, with the current point total
 * above it, fetched from the bashgah endpoint. onCreate prepares the views, shows any payment
 * result carried in the launch link, attaches a scroll listener and requests page 0. Each response
 * passes through showHistory, which updates the total, creates the adapter on the first page and
 * appends rows from later pages. The scroll listener and loadHistory share the paging state:
 * isLoading stops overlapping requests, and hasMorePages is set when a page returns 50 or more
 * rows.
 */
package com.obtedor.dorchika;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;

import y6.BashgahHistoryAdapter;
import y6.BashgahHistoryItem;

import z6.ApiConfig;
import z6.DialogButtonListener;
import z6.JsonGetTask;
import z6.MessageDialog;
import z6.ResponseListener;
import z6.ToastHelper;

public class Act_BashgahHistory extends AppCompatActivity {

    /**
     * Starts wallet charging through AppHelper. Its single View parameter matches the signature of
     * a layout click handler.
     */
    public void shajrKif(View view) {
        AppHelper.chargeWallet(Act_BashgahHistory.this);
    }

    RecyclerView recyclerView;
    BashgahHistoryAdapter adapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    private TextView tv_kifmojudi;
    /**
     * Starts as null, so the scroll listener requests nothing until the first loadHistory call
     * sets it.
     */
    private Boolean isLoading;
    private Boolean hasMorePages = false;

    /**
     * loadItem is the prefetch margin: the next page is requested once the first visible row comes
     * within 5 rows of the unseen end. The first three fields are snapshots taken on each scroll
     * event.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem, page = 0,lastItem=0,loadItem=5;


    /**
     * Clears the points label until the first response and hides the cv_addmojudi card, which this
     * screen does not use.
     */
    private void initViews(){
        AppHelper.getTypeface(this);
        progressBar = (ProgressBar) findViewById(R.id.pg_kifpul);
        tv_kifmojudi = (TextView) findViewById(R.id.tv_kifmojudi);
        tv_kifmojudi.setText("");
        recyclerView = (RecyclerView) findViewById(R.id.rc_kifpul);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        progressBar.bringToFront();
        findViewById(R.id.cardView2).bringToFront();
        findViewById(R.id.cv_addmojudi).setVisibility(View.GONE);
    }

    private void showEmptyState(){
        TextView emptyHistory = (TextView) findViewById(R.id.tv_kifpul_stat);
        emptyHistory.setVisibility(View.VISIBLE);
        emptyHistory.setText(R.string.not_transaction_has_been_made);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadHistory(){
        // Page 0 drops any existing adapter, so showHistory builds a fresh one instead of
        // appending.
        if(page ==0){
            adapter = null;
            recyclerView.setAdapter(null);
        }
        isLoading = true;
        // Random 10-digit value from 1000000000 to 9999999999, sent as "n". For example,
        // Math.random() = 0.5 gives floor(4500000000) + 1000000000 = 5500000000.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {

                if (output.equals("errordade")) {
                    ToastHelper.show(Act_BashgahHistory.this, getString(R.string.problem));
                } else {
                    // Clearing isLoading lets the scroll listener request the next page again.
                    showHistory(output);
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                }

            }

        }, false, Act_BashgahHistory.this, "")
                .execute(ApiConfig.baseUrl +
                        "/bashgah.php?what=history&uid=" + AppHelper.getUserId(this) + "&n=" + n+"&page="+page);
    }

    /**
     * Acts only when the activity was started with a data URI.
     */
    private void handlePaymentResult(){
        String link = getIntent().getDataString();

        if (link != null) {
            try {
                // The status is the text after the last '=' in the returned link. "false" means a
                // failed payment. Any other non-empty value is shown as the tracking value; onCreate()
                // then loads the list from page 0 (a second load here would append its rows twice).
                String status = link.substring(link.lastIndexOf("=") + 1);
                if (status.equals("false")) {
                    ToastHelper.show(Act_BashgahHistory.this, getString(R.string.payment_unsuccessful));
                } else if (status.length() > 0) {
                    final MessageDialog dialog = new MessageDialog(
                            Act_BashgahHistory.this,
                            getString(R.string.kifpul_sharj),
                            getString(R.string.payment_success_rahgiri) + status + getString(R.string.ast)
                    );
                    dialog.setType(MessageDialog.TYPE_SUCCESS);
                    dialog.setOnButtonClickListener(
                            new DialogButtonListener() {
                                @Override
                                public void onButtonClick(int which) {
                                    // Only button index 1 closes the dialog; any other index
                                    // leaves it open.
                                    if (which == 1) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                    );
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showHistory(String output){

        try {
            JSONObject jsonObject = new JSONObject(output);
            // If the response is not a JSON object, the label keeps its previous text and row
            // parsing below still runs.
            tv_kifmojudi.setText("امتیاز فعلی " + AppHelper.formatNumber(jsonObject.optString("emtiaz")));
            tv_kifmojudi.bringToFront();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<BashgahHistoryItem> items = AppHelper.parseBashgahHistory(output);
        if (items != null) {

            // A page with fewer than 50 rows ends paging. For example, 49 rows stops it, while 50
            // rows lets the listener ask for the next page.
            if(items.size()<50)
                hasMorePages=false;
            else
                hasMorePages=true;

            // Later pages append to the current list. An empty later page returns here, so the
            // rows already shown stay visible.
            if (adapter != null ) {
                if (items.size() > 0)
                    adapter.addItems(items);
                return;
            }

            adapter = new BashgahHistoryAdapter(this, items);
            recyclerView.setAdapter(adapter);
            // A non-empty first page shows the list. An empty first page falls through to the
            // empty message.
            if (items.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached when parsing returns null on any page, or when the first page is empty. Either
        // way the list is hidden in favour of the message.
        showEmptyState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so these run ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kifpul);
        initViews();
        handlePaymentResult();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Recomputed on every scroll event from the current child views and the layout
                // manager.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (hasMorePages) {
                    if (totalItemCount > lastItem) {
                        lastItem = totalItemCount;
                    }
                }

                //Begin Loading again
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadItem)) {
                    // The condition above fires when totalItemCount - visibleItemCount <=
                    // firstVisibleItem + 5. For example, 50 rows with 8 visible and the first
                    // visible at 38 gives 42 <= 43, so the next page is requested. The null check
                    // skips this before the first load has started.
                    if (isLoading != null)
                        if (!isLoading && hasMorePages) {
                            // The page number is advanced before the request, so the URL carries
                            // the new page.
                            page++;
                            loadHistory();
                        }
                }
            }
        });

        // First request, for page 0.
        loadHistory();
    }
}
