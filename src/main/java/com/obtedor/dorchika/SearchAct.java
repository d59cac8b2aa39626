/*
 * Runs product search: each edit of the search field calls performSearch, which cancels the
 * previous request, posts the term (plus an optional catId extra) to searchUrl, and shows results
 * either through SellerList (when the multiseller flag is set) or through ProductsAdapter in a
 * grid. An empty field brings back the placeholder and the history chips read from LocalDatabase,
 * and terms are saved to that history from the SyncHelper callback. The barcode button checks the
 * camera permission, swaps the whole screen to ScannerView and, on a scan, fetches the product and
 * opens a dialog with cart and favorite controls before restarting the camera two seconds later.
 * Voice input goes through the speech recognizer under request code 1398. onCreate must run
 * initViews before setupSearchView, because the listeners it adds use the views, database and
 * layout manager that initViews sets up.
 */
package com.obtedor.dorchika;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.dorchika.Util.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import barcode.BarcodeResult;

import x6.AppHelper;

import z6.ApiConfig;
import z6.CityInfo;
import common.ConfirmDialog;
import common.ConfirmListener;
import z6.JsonGetTask;
import z6.JsonPostTask;
import common.LocalDatabase;
import common.Product;
import z6.ResponseListener;
import common.SearchCallbacks;
import common.SellerList;
import z6.ToastHelper;

import scanner.ScannerView;

import sync.SyncHelper;

public class SearchAct extends AppCompatActivity implements SearchCallbacks, ScannerView.ResultHandler {

    /**
     * Null until startScanner runs, which is why handleResult checks it before stopping the
     * camera.
     */
    ScannerView scanner;
    EditText search_et;
    /**
     * Kept so setupSearchView can remove the watcher an earlier call added; resetSearch reruns
     * setupSearchView after every cart change, and without the removal each edit would fire one
     * search per stacked watcher.
     */
    TextWatcher searchWatcher;
    LinearLayout historyChipsLayout, historyLayout;
    /**
     * Setting this to null makes the next successful response build a fresh adapter instead of
     * swapping items into the old one.
     */
    ProductsAdapter productsAdapter;
    RecyclerView products;
    List<Product> productsList;
    ImageView progressBar;
    Bundle extras;
    TextView emptyResult;
    /**
     * The request in flight; it is cancelled before a new one starts, so only the latest query's
     * task is left running.
     */
    AsyncTask<String, Void, String> searchAsyncTask;
    private LocalDatabase localDatabase;
    /**
     * Built in onCreate and already holds a query string starting with "?", so performSearch
     * appends its own parameters with "&".
     */
    String searchUrl;
    Typeface typeface;
    NestedScrollView searchScroll;
    Boolean loadingMore, hasMore;
    /**
     * Sent as the page parameter of each search request and set back to 0 whenever the adapter is
     * dropped.
     */
    int page = 0;
    RtlGridLayoutManager mLayoutManager;
    /**
     * Created only when the multiseller flag is on, and only that branch of performSearch uses it.
     */
    SellerList sellerList;
    private LinearLayout beforeSearch;

    // Initialize search history chips
    private void loadHistoryChips() {
        // A new SyncHelper callback is registered on every call; when sync reports online, the
        // current field text is saved to history.
        new SyncHelper(this).setOnSyncDone(new SyncHelper.OnSyncDoneCallback() {
            public void call(boolean isOffline) {
                onSyncDone(isOffline);
            }
        });
        Cursor c = localDatabase.getSearchHistory();
        // A null or empty cursor hides the whole history section instead of showing an empty
        // strip.
        if (c != null && c.getCount() != 0) {
            historyLayout.setVisibility(LinearLayout.VISIBLE);
            historyChipsLayout = findViewById(R.id.ln_search_chips);
            historyChipsLayout.removeAllViews();
            c.moveToFirst();

            while (!c.isAfterLast()) {
                final View view = getLayoutInflater().inflate(R.layout.item_search_chip, null);
                TextView textView = view.findViewById(R.id.chip_search);
                // Each row's "value" column becomes one chip, in cursor order.
                final String chipValue = c.getString(c.getColumnIndex("value"));
                textView.setText(chipValue);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setText already fires the watcher, which starts a search; the explicit
                        // performSearch then cancels that task and starts the same query again,
                        // and setSelection puts the caret after the inserted text.
                        search_et.setText(chipValue);
                        performSearch(chipValue);
                        search_et.setSelection(search_et.length());
                    }
                });
                historyChipsLayout.addView(view);
                c.moveToNext();
            }

            final HorizontalScrollView sv = findViewById(R.id.sv_search);
            // Posted so it runs after the chips are laid out; scrolling now, before the row has
            // its width, would not reach the right end.
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.fullScroll(View.FOCUS_RIGHT);
                }
            });
        } else {
            historyLayout.setVisibility(LinearLayout.GONE);
        }
        // Closed in both branches, once iteration is done.
        if (c != null) {
            c.close();
        }
    }

    /**
     * Builds the big product dialog for a scanned product. Its own LocalDatabase stays open for
     * the favorite listener, which reads the stored state on each click, so the icon follows the
     * database rather than a cached flag.
     */
    private void showProductDialog(Product prod) {
        final String pid = prod.getId();
        final LocalDatabase db = new LocalDatabase(SearchAct.this);


        db.open();

        final Dialog dialog = new Dialog(this, R.style.DialogStyler);

        dialog.setContentView(R.layout.big_product);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText(prod.getTitle());

        TextView price = (TextView) dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        // A price of two characters or fewer, such as "" or "0", leaves the price text empty.
        if (prod.getPrice().length() > 2) {
            price.setText(AppHelper.formatPrice(prod.getPrice()) + getString(R.string.toman) + " ");
        }

        final String imgUrl = prod.getImage();

        AppHelper.loadProductImage(SearchAct.this, dialog, pid);
        //adding to cart
        bindCartControls(prod, dialog);


        final ImageView fav = (ImageView) dialog.findViewById(R.id.fav);
        if (db.isFavorite(Integer.parseInt(pid))) {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
        } else {
            fav.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
        }
        fav.bringToFront();
        fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Toggles against the stored state: a favorite is cleared and its icon turned
                    // off, anything else is stored with the image URL and its icon turned on.
                    if (db.isFavorite(Integer.parseInt(pid))) {
                        fav.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
                        db.setFavorite(false, pid, "", "", imgUrl);
                    } else {
                        fav.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
                        db.setFavorite(true, pid, "", "", imgUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Copies the dialog's window attributes and forces full width with content height; they
        // are applied after show(), so the dialog opens at that size.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(wmlp);

    }

    /**
     * Redraws the cart area of the dialog for the current cart state and is called again after any
     * change that flips the state. Both panels are hidden first, so exactly one of the unavailable
     * label, the add button or the quantity panel is visible afterwards.
     */
    private void bindCartControls(Product prod, Dialog dialog) {
        final String pid = prod.getId();
        final LocalDatabase db = new LocalDatabase(SearchAct.this);

        db.open();

        final LinearLayout alreadyAdded = (LinearLayout) dialog.findViewById(R.id.added_ln);
        alreadyAdded.setVisibility(View.GONE);

        final TextView addsabad = (TextView) dialog.findViewById(R.id.addsabad);
        addsabad.setVisibility(View.GONE);

        //if maxquantity not set , cannot buy
        if (prod.getMaxQuantity().length() == 0 ||
                prod.getMaxQuantity().equals("0") ||
                prod.getPrice().length() <= 2) {

            // The same label is reused to show the not-available text when no purchase is allowed.
            addsabad.setVisibility(View.VISIBLE);
            addsabad.setText(getString(R.string.not_available));

            return;
        }

        //if the product is not in cart, show + cart . else show + - quantity
        if (!db.isInCart(pid)) {

            addsabad.setVisibility(View.VISIBLE);
            addsabad.setTypeface(typeface);

            addsabad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(pid, prod);
                    // Rebinding after the insert makes the dialog switch from the add button to
                    // the quantity panel at once.
                    bindCartControls(prod, dialog);
                }
            });

        } else {
            alreadyAdded.setVisibility(View.VISIBLE);

            final TextView numitems = (TextView) dialog.findViewById(R.id.numitems);
            numitems.setTypeface(typeface);

            // Quantity type 1 shows the float as stored, e.g. "1.5"; any other type drops the
            // fraction, so 2.0 shows as "2".
            if (prod.getQuantityType() == 1) {
                numitems.setText(db.getCartQuantity(pid) + "");
            } else {
                numitems.setText((int) db.getCartQuantity(pid) + "");
            }

            TextView plus = (TextView) dialog.findViewById(R.id.plus);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the quantity from the database on each click rather than from the
                    // label. Example: quantity 4 with max "5" gives 5, which is saved; at 5 the
                    // next value 6 exceeds the max and only the toast appears.
                    float item = db.getCartQuantity(pid);
                    int maxquantity = Integer.parseInt(prod.getMaxQuantity());
                    float newitem = item + 1;
                    if (newitem <= maxquantity) {
                        prod.setCartQuantity(newitem + "");
                        db.setCartQuantity(Integer.parseInt(pid), newitem);

                        if (prod.getQuantityType() == 1) {
                            numitems.setText(newitem + "");
                        } else {
                            numitems.setText((int) newitem + "");
                        }
                        // Reruns setupSearchView and hides the keyboard after each quantity
                        // change.
                        resetSearch();
                    } else {
                        ToastHelper.show(SearchAct.this, getString(R.string.notmojud));
                    }
                }
            });

            TextView mines = (TextView) dialog.findViewById(R.id.mines);
            mines.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: 3 becomes 2 and is saved; 1 becomes 0, which is not above 0, so the
                    // item leaves the cart and the rebind brings back the add button. A fractional
                    // 1.5 becomes 0.5, which is above 0 and stays in the cart.
                    float item = db.getCartQuantity(pid);
                    float mins = item - 1;
                    if (mins > 0) {
                        prod.setCartQuantity(mins + "");
                        db.setCartQuantity(Integer.parseInt(pid), mins);
                    } else if (mins < 1) {
                        db.removeFromCart(pid);
                        bindCartControls(prod, dialog);//change controls dynamically !
                    }

                    if (prod.getQuantityType() == 1) {
                        // The label is still set to the new value, even when the panel has just
                        // been hidden by the rebind.
                        numitems.setText(mins + "");
                    } else {
                        numitems.setText((int) mins + "");
                    }
                    resetSearch();


                }
            });

        }
    }

    // Initialize searchview
    private void setupSearchView() {

        // The layout must contain the barcode view; without it none of the search listeners below
        // are attached.
        ImageView backBtn = (ImageView) findViewById(R.id.back);

        ImageView barcode = (ImageView) findViewById(R.id.barcode);

        if (barcode != null) {

            barcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    checkCameraPermissionAndScan();

                }
            });


            // Initializing ET
            search_et = (EditText) findViewById(R.id.search_et2);
            // Taking focus here lets the keyboard-hiding code in resetSearch find a focused view.
            search_et.requestFocus();
            // Add search change listener, in place of the one an earlier call added
            search_et.removeTextChangedListener(searchWatcher);
            search_et.addTextChangedListener(searchWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit drops the adapter and resets paging, so the results of the new text
                    // replace the old list instead of being merged into it.
                    if (productsAdapter != null) {
                        productsAdapter = null;
                        page = 0;
                    }
                    performSearch(s.toString());
                    // Clearing the field reloads the history chips; any text hides them.
                    if (s.toString().length() == 0) {
                        loadHistoryChips();
                    } else {
                        historyLayout.setVisibility(LinearLayout.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence sq, int start, int before, int count) {

                }
            });

            // On search button on keyboard
            search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;

                    // Only the keyboard's search action is handled and consumed; other actions
                    // return false and keep their default behavior.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (productsAdapter != null) {
                            productsAdapter = null;
                            page = 0;
                        }
                        performSearch(search_et.getText().toString());
                        // Marks the soft input as hidden for the window and also toggles it off
                        // right away.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        handled = true;
                    }
                    return handled;
                }
            });


            // Set voice search click listener
            if (getResources().getBoolean(R.bool.enable_voice_search)) {


                ImageView iv_micro = (ImageView) findViewById(R.id.voicesearch);
                if (iv_micro != null) {
                    iv_micro.setVisibility(View.VISIBLE);
                    iv_micro.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startVoiceSearch();
                        }
                    });
                }
            }
        }
    }

    /**
     * Stores the current field text, not a passed-in term. Terms shorter than three characters are
     * skipped, so "ab" is not saved while "abc" is.
     */
    private void saveSearchHistory() {
        String searchValue = search_et.getText().toString();
        if (searchValue.length() < 3)
            return;
        localDatabase.saveSearchTerm(searchValue);
    }

    /**
     * Inserts the product only when countCartItems finds none with this id, so a repeat tap adds
     * nothing.
     */
    private void addToCart(String pid, Product prod) {
        LocalDatabase db = new LocalDatabase(SearchAct.this);
        db.open();
        int count = db.countCartItems(Integer.parseInt(prod.getId()), "0");
        if (count <= 0) {
            Boolean successfull = db.insertCartItem(prod.getTitle(), prod.getImage(
            ), Integer.parseInt(prod.getId()), prod.getPrice(), prod.getMaxQuantity(), prod.getDescription(), prod.getSellerId(), "", prod.getCategory(), prod.getWeight(), prod.getBrand(), prod.getStock(), prod.getSellerName(), prod.getQuantityType(), prod.getColor(), prod.getOffer());

            // The login prompt appears only when a logged-in user's insert fails; every other
            // outcome shows the added message and refreshes the search view.
            if (AppHelper.isLoggedIn(this) && !successfull) {
                AppHelper.showLogin(this);
            } else {
                AppHelper.showCartAddedMessage(this);
                resetSearch();
            }

        }

    }

    /**
     * Looks up the views and state the listeners rely on and opens the activity's main
     * LocalDatabase, which history loading and saving use later.
     */
    private void initViews() {

        historyLayout = (LinearLayout) findViewById(R.id.ln_search_history);
        localDatabase = new LocalDatabase(this);
        localDatabase.open();

        searchScroll = findViewById(R.id.scl_search);

        extras = getIntent().getExtras();
        progressBar = (ImageView) findViewById(R.id.progressBar);
        typeface = AppHelper.getTypeface(this);

        beforeSearch = findViewById(R.id.beforesearch);
        products = (RecyclerView) findViewById(R.id.products);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Columns come from the screen width in dp divided by the grid width resource, rounded.
        // Example: 1080 px at density 3 is 360 dp; with a grid width of 160 that is 2.25, which
        // rounds to 2 columns.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));
        mLayoutManager = new RtlGridLayoutManager(this, columns);
        products.setLayoutManager(mLayoutManager);

        emptyResult = (TextView) findViewById(R.id.tv1);
        emptyResult.setTypeface(typeface);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Replaces the whole content view with the camera preview, so the search layout is off screen
     * while scanning; scan results come back through handleResult.
     */
    private void startScanner() {


        scanner = new ScannerView(SearchAct.this);
        scanner.setResultHandler(SearchAct.this);
        setContentView(scanner);
        scanner.startCamera();

    }


    /**
     * History is saved only when the sync reports online.
     */
    private void onSyncDone(boolean isOffline) {
        if (!isOffline) {
            saveSearchHistory();
        }
    }

    // Performs search request
    public void performSearch(String text) {

        // Hidden first; the branches below bring it back when there is nothing to show.
        LinearLayout beforeSearch = (LinearLayout) findViewById(R.id.beforesearch);
        beforeSearch.setVisibility(View.GONE);

        // Empty text cancels any pending request, clears the list and shows the placeholder. A
        // single character passes neither branch, so no request is sent and the placeholder stays
        // hidden.
        if (text.length() == 0) {

            productsAdapter = null;
            if (searchAsyncTask != null) {
                searchAsyncTask.cancel(true);
            }
            products.setAdapter(null);

            beforeSearch.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            searchScroll.setVisibility(View.GONE);
            return;
        }

        if (text.length() >= 2) {
            progressBar.setVisibility(View.VISIBLE);
            if (searchAsyncTask != null) {
                searchAsyncTask.cancel(true);
            }

            // Prepare parameter list
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("search", text);
            if (extras != null)
                if (extras.getString("catId") != null)
                    builder.appendQueryParameter("catId", extras.getString("catId"));
            String query = builder.build().getEncodedQuery();


            searchAsyncTask = new JsonPostTask(new ResponseListener() {

                @Override
                public void onResponse(String result) {

                    // Runs for every response, whichever branch follows.
                    loadingMore = false;

                    if (getResources().getBoolean(R.bool.multiseller)) {
                        searchScroll.setVisibility(View.VISIBLE);
                        products.setVisibility(View.GONE);
                        sellerList.render(result);
                        // The multiseller branch judges emptiness by the number of rows SellerList
                        // added to its container.
                        if (sellerList.container.getChildCount() == 0) {
                            emptyResult.setText(getString(R.string.no_result));
                            emptyResult.setVisibility(View.VISIBLE);
                            findViewById(R.id.beforesearch).setVisibility(View.VISIBLE);
                        }

                    } else {
                        // "errordade" is the marker the network task returns for a failed request;
                        // it only shows the no-internet toast and leaves the list as it is.
                        if (result.equals("errordade")) {
                            ToastHelper.show(SearchAct.this, getString(R.string.nointernet));
                        } else {

                            productsList = AppHelper.parseProducts(result);

                            // A full page of 20 or more items sets hasMore; 19 items or a null
                            // parse clears it.
                            if (productsList != null && productsList.size() < 20) {
                                hasMore = false;
                            } else if (productsList != null) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }

                            if (productsList != null && productsList.size() > 0) {
                                beforeSearch.setVisibility(View.GONE);
                                // The first response after a reset creates the adapter in search
                                // mode; later responses for the same text reuse it through
                                // setItems.
                                if (productsAdapter == null) {

                                    productsAdapter = new ProductsAdapter(SearchAct.this, productsList);
                                    products.setAdapter(productsAdapter);
                                    productsAdapter.setSearchMode(true);


                                } else {
                                    productsAdapter.setItems(productsList);
                                }
                            } else {
                                productsAdapter = null;
                                products.setAdapter(null);
                                emptyResult.setText(getString(R.string.no_prod_found));
                                beforeSearch.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The spinner is hidden after every branch, including the error and empty
                    // cases.
                    progressBar.setVisibility(View.GONE);
                }
            }, false, this, "", query);
            // The URL carries the request type, the user id and the current page, while the search
            // terms travel in the posted body.
            searchAsyncTask
                    .execute(searchUrl + "&for=search&uid=" + AppHelper.getUserId(this) + "&page=" + page);
        }
    }

    // Starts Google voice recognizer
    public void startVoiceSearch() {
        // Asks for free-form Persian ("fa") speech; request code 1398 is what onActivityResult
        // checks.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa");
            // Start the activity, the intent will be populated with the speech text
            startActivityForResult(intent, 1398);
        } catch (ActivityNotFoundException e) {
            // With no recognizer installed, opens the store page of the Google search app, trying
            // the market scheme first and falling back to the web page when no store app can
            // handle it.
            String appPackageName = "com.google.android.googlequicksearchbox";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    //restart scanner after 2 second
    public void scheduleScannerRestart() {
        // Runs two seconds later on the handler's looper, binding the scanner to this activity
        // again before restarting the camera.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scanner.setActivity(SearchAct.this);
                scanner.startCamera();
            }
        }, 2000);
    }

    public void lookupBarcode(String url) {

        // Plays a beep for each scan; the player releases itself when playback ends.
        MediaPlayer beep = MediaPlayer.create(SearchAct.this, R.raw.beep_scanner);
        beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        beep.start();

        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String result) {
                // The failure marker skips all messages; a "#not" marker, an empty parse or a null
                // first item shows the not-found toast; otherwise the first product opens in the
                // dialog.
                if (!result.equals("errordade")) {
                    if (result.contains("#not")) {
                        ToastHelper.show(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                    } else {
                        List<Product> items = AppHelper.parseProducts(result);
                        if (items == null || items.isEmpty() || items.get(0) == null) {
                            ToastHelper.show(SearchAct.this, getString(R.string.prod_not_found_with_this_barcode));
                        } else {
                            showProductDialog(items.get(0));
                        }
                    }
                }
                // restart the scanner for another scan
                scheduleScannerRestart();

            }
        }, true, this, "").execute(url);
    }


    @Override
    public void handleResult(BarcodeResult barcodeResult) {
        Toast.makeText(
                SearchAct.this,
                getString(R.string.prod_code)
                        + barcodeResult.getContents(),
                Toast.LENGTH_LONG).show();


        if (scanner != null) {
            scanner.stopCamera();
        }

        if (barcodeResult.getContents() != null &&
                barcodeResult.getContents().length() > 0) {
            if (AppHelper.isOnline(this)) {
                // The scanned code is URL-encoded into the pid parameter of the product endpoint.
                String url = ApiConfig.baseUrl + "/getProductsTezol.php?pid=" + Uri.encode(barcodeResult.getContents());
                resetSearch(); //hide keyboard of search page, after scan completed
                lookupBarcode(url);
            } else {
                Toast.makeText(this, getString(R.string.nointernet), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void resetSearch() {
        setupSearchView();
        //try hide keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1398 is handled; the first recognition result
        // fills the field, whose watcher also starts a search.
        if (requestCode == 1398 &&
                resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (thingsYouSaid.size() > 0) {
                search_et.setText(thingsYouSaid.get(0));
                performSearch(thingsYouSaid.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The status bar color is set before super.onCreate and the layout are applied.
        AppHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_search);

        initViews();
        setupSearchView();


        //set search absolute url
        String args = "?n=23323&uid=" + ApiConfig.uid;

        // for chandshahari
        if (getResources().getBoolean(R.bool.chand_shahre)) {
            CityInfo cityInfo = new CityInfo(this);
            args = args + "&cityId=" + cityInfo.cityId;
        }

        // The multiseller flag picks both the endpoint and the renderer: SellerList with the
        // marketplace search, or the grid adapter with the product endpoint.
        if (getResources().getBoolean(R.bool.multiseller)) {
            sellerList = new SellerList(this, true);
            sellerList.loadOnStart = true;
            searchUrl = ApiConfig.baseUrl + "/getSearchMarketPlace.php" + args;
        } else {
            searchUrl = ApiConfig.baseUrl + "/getProductsTezol.php" + args;
        }

        // Runs last, after localDatabase is opened in initViews, since it reads search history
        // from it.
        loadHistoryChips();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Request code 2 matches checkCameraPermissionAndScan; a grant calls it again, which now
        // finds the permission and starts the scanner, while a denial does nothing.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            checkCameraPermissionAndScan();
        }

    }

    /**
     * Asks for confirmation before clearing history. Only button code 1 clears the table; the
     * reload then finds no rows and hides the section, and removeAllViews drops the chips already
     * shown. The dialog is dismissed for either button.
     */
    public void removesearchhistory(View v) {

        final ConfirmDialog confirmDialog = new ConfirmDialog
                (this, "", "آیا از حذف تاریخچه جستجوها مطمئن هستید؟");

        confirmDialog.setType(ConfirmDialog.TYPE_CONFIRM);
        confirmDialog.setPositiveText("بله");
        confirmDialog.setNegativeText("خیر");
        confirmDialog.setListener(new ConfirmListener() {
            @Override
            public void onButtonClick(int buttonCode) {
                if (buttonCode == 1) {

                    LocalDatabase db = new LocalDatabase(SearchAct.this);
                    db.open();
                    db.clearSearchHistory();
                    loadHistoryChips();
                    if (historyChipsLayout != null) {
                        historyChipsLayout.removeAllViews();
                    }
                }
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();


    }

    public void checkCameraPermissionAndScan() {
        // Runtime permission checks apply only from API 23 (M) onward; older devices go straight
        // to the scanner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 2);
        } else {
            // Permission has already been granted
            startScanner();
        }
    }


}
