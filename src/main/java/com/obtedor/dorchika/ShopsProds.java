/*
 * Shows one shop's product catalogue: a header with the seller's details, a horizontal row of main
 * categories, a row of sub-categories, and a paged product list that can be searched and shown as
 * a grid or a list. onCreate starts two independent requests: one for the category tree, taken
 * from the cache when offline, and one for the shop data. loadCats then builds the main row and
 * calls selectCategory, which either loads that category's products directly or shows its children
 * and goes through onSubCatSelected. Every product request passes through loadProducts, which
 * posts the search text, user id and shop id, then replaces or appends to the list depending on
 * searching and on whether productsAdapter was reset. The scroll listeners from setupGridPaging or
 * setupListPaging share page, loading, hasMore and searching with loadProducts to fetch further
 * pages. The grid or list choice is kept in the "settings" preferences.
 */
package com.obtedor.dorchika;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obtedor.dorchika.Util.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;


import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;
import ui.CommentsDialog;
import ui.MainCatsAdapter;
import ui.SubCatsAdapter;

import common.Product;
import core.OnSubCatSelectedListener;
import core.OnItemEventListener;
import core.Category;
import core.OnCategorySelectedListener;
import core.TozihDialog;
import z6.DialogButtonListener;
import z6.LoadingDialog;
import z6.ToastHelper;
import z6.JsonGetTask;
import z6.JsonPostTask;
import z6.ApiConfig;
import z6.ResponseListener;

public class ShopsProds extends AppCompatActivity implements OnSubCatSelectedListener, OnItemEventListener, OnCategorySelectedListener {
    /**
     * Created on the first tap on the comments area and reused for later taps.
     */
    CommentsDialog commentsDialog;
    TextView loadingText;
    /**
     * Sub-category index that selectCategory pulls back into range whenever a shorter sub-category
     * list replaces the current one.
     */
    int subCatPosition = 0;
    MainCatsAdapter catsAdapter;
    SubCatsAdapter subCatsAdapter;
    ProductsAdapter productsAdapter;
    ProgressBar progressBar;
    List<Category> allCats;
    List<Product> products;
    List<Category> mainCats;
    List<Category> subCats;
    RecyclerView catsRecycler;
    RecyclerView subCatsRecycler;
    SubCatsAdapter searchSubCatsAdapter;
    ProductsAdapter searchProductsAdapter;
    ProgressBar pageProgressBar;

    /**
     * Stays null until the first loadProducts call; the paging listeners need it to be non-null
     * and false, so no extra page is requested before the first load.
     */
    Boolean loading;
    /**
     * Set to false once a page comes back with fewer than 20 products, which stops both paging
     * listeners.
     */
    Boolean hasMore = true;
    /**
     * Only the first loadCats pass honours the chooseId extra; later passes fall back to the first
     * main category.
     */
    Boolean firstLoad = true;
    /**
     * Cleared on the first selectCategory call so its automatic reselection of the first main
     * category runs only once.
     */
    Boolean autoSelectFirst = true;
    String chooseId;
    private String uid;

    /**
     * Current page index: reset to 0 on every category change and raised by the paging listeners
     * before each further request.
     */
    int page = 0;
    String catId = "0";
    /**
     * Always ends with "page=" so that loadProducts can append the page number.
     */
    String productsUrl;
    RecyclerView productsRecycler;

    private int maxItemCount = 0;
    /**
     * Number of rows left before the end of the list at which list mode asks for the next page.
     */
    private int loadThreshold = 5;
    int visibleCount;
    int listFirstVisible;
    int gridFirstVisible;
    int totalCount;

    Boolean showMainCats;
    ImageView viewTypeButton;

    /**
     * 0 means grid and 1 means list; read from and written back to the "settings" preferences.
     */
    private int viewType;
    LinearLayoutManager verticalLayoutManager;
    RtlGridLayoutManager gridLayoutManager;
    /**
     * Holds the running product request so that a newer request can cancel it.
     */
    AsyncTask<String,Void,String> loadTask;
    Bundle intentExtras;
    String shopId = "";
    TextView shopNameToolbar;
    ImageView logoView;
    ImageView backButton;

    Typeface typeface;
    LoadingDialog loadingDialog;

    /**
     * While true, results replace the list instead of being appended, and the paging listeners
     * request no further pages.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is dropped and fullscreen is set before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shopprods);

        // initViews has to run first: it reads the intent extras that hold shopId and creates the
        // loading dialog that loadShopInfo later dismisses.
        initViews();
        loadShopInfo();

        String url;
        // catId stays "0" unless the launching intent supplies one; chooseId is only read when
        // catId is also present.
        if (intentExtras != null && intentExtras.getString("catId") != null) {
            catId = intentExtras.getString("catId");
            if (intentExtras.getString("chooseId") != null) {
                chooseId = intentExtras.getString("chooseId");
            }
        }

        url = ApiConfig.baseUrl + "/getCatsTezol.php?catId=" + catId;

        // Only when there is no network and no cached copy of this URL does the screen show the
        // no-connection state and stop.
        if (!(AppHelper.isOnline(this)) && !(AppHelper.hasCache(getApplicationContext(),url,0)))
        {
            AppHelper.showNoConnection(this);
            loadingText.setVisibility(View.GONE);
        }
        else {
            // With the show_maincats_on_page2 flag set, the whole tree is fetched from the root
            // (catId=0) whatever catId was passed.
            if (this.showMainCats) url = ApiConfig.baseUrl + "/getCatsTezol.php?catId=0";

            if (!AppHelper.isOnline(this)) {
                loadingText.setVisibility(View.GONE);
                loadCats(AppHelper.readCache(getApplicationContext(), url, 0));
            } else {
                // The URL is copied into a final local so the callback can save the response under
                // the same cache key it was requested with.
                final String cacheUrl = url;
                new JsonGetTask(new ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // "errordade" is the marker the request task passes back on failure; only
                        // other responses are parsed and cached.
                        if (!(result.equals("errordade"))) {
                            loadingText.setVisibility(View.GONE);
                            loadCats(result);

                            AppHelper.saveCache(getApplicationContext(), result, cacheUrl, 0);
                        } else
                            ToastHelper.show(getApplicationContext(), getString(R.string.nointernet));
                    }
                }, false, this, "").execute(url);
            }

        }
        // The toolbar is set up after the requests start; their callbacks arrive later on the main
        // thread, so the views they touch already exist by then.
        initToolbar();
        showDescriptionDialog();
    }

    private void initToolbar() {
        LinearLayout infoLayout = findViewById(R.id.ln_shopprods_info);
        ImageView searchButton = findViewById(R.id.img_view_search);
        ImageView catsInfoButton = findViewById(R.id.img_catprods_info);

        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);

        final int tintColor = ContextCompat.getColor(this,R.color.tint_color);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Visible height is the toolbar height plus the negative scroll offset; the bar
                // counts as collapsed below twice its minimum height. For example, with height 600
                // and minimum 100, it is collapsed once the offset passes -400.
                if(collapsingToolbar.getHeight() + verticalOffset < (2 * ViewCompat.getMinimumHeight(collapsingToolbar))) {
                    //  Collapsed state

                    viewTypeButton.setColorFilter(tintColor,PorterDuff.Mode.SRC_ATOP);
                    searchButton.setColorFilter(tintColor,PorterDuff.Mode.SRC_ATOP);
                    catsInfoButton.setColorFilter(tintColor,PorterDuff.Mode.SRC_ATOP);

                    // When collapsed, the large info block is hidden, the shop name moves into the
                    // toolbar, and the icons are tinted so they stay visible on the collapsed bar.
                    infoLayout.setVisibility(View.GONE);
                    shopNameToolbar.setVisibility(View.VISIBLE);
                    backButton.setColorFilter(tintColor,PorterDuff.Mode.SRC_ATOP);
                }
                else {
                    // When expanded, the icons go back to white over the cover image and the info
                    // block replaces the toolbar name.
                    catsInfoButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    viewTypeButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    searchButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

                    infoLayout.setVisibility(View.VISIBLE);
                    shopNameToolbar.setVisibility(View.GONE);
                    backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });


        RelativeLayout titleLayout = findViewById(R.id.ln_shopsinfo_toolbar);
        LinearLayout searchLayout = findViewById(R.id.appbar_search);

        EditText searchEditText = findViewById(R.id.search_et2);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit stores the text in the field that loadProducts sends as the "search"
                // parameter.
                searchText = searchEditText.getText().toString();

                // From two characters on, each change sends a new page-0 search; below that, the
                // category list kept in productsAdapter is shown again without a request.
                if (searchText.length() >= 2) {
                    searching = true;
                    loadProducts(0);

                }
                else {
                    searching = false;
                    productsRecycler.setAdapter(productsAdapter);

                }
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                // Setting searching here already stops scroll paging before any text is typed.
                searching = true;

                searchEditText.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard straight away on the focused search field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                logoView.setVisibility(View.INVISIBLE);

            }
        });
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                // Clearing both the field and the stored text means the next category load sends
                // an empty search value.
                searching = false;

                searchText = "";
                searchEditText.setText("");

                // The category products are still held in productsAdapter, so closing the search
                // restores them without a new request.
                productsRecycler.setAdapter(productsAdapter);
                logoView.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
    }

    /**
     * Collects the children of id from the full flat category list and shows them as a nested
     * sub-category row.
     */
    private void filterSubCats(String id) {
        page = 0;
        subCats = new ArrayList<>();
        for (int i = 0; i < allCats.size(); i++) {
            if (allCats.get(i).getParentId().equals(id)) {
                subCats.add(allCats.get(i));
            }
        }
        // The row is left alone when the first child equals the first main category, which happens
        // when id is the parent whose children already fill the main row.
        if (mainCats != null && subCats.size() > 0 && !mainCats.get(0).getId().equals(subCats.get(0).getId())) {
            if (subCats != null && subCats.size() > 0) {
                searchSubCatsAdapter = new SubCatsAdapter(this, subCats, this);
                subCatsRecycler.setAdapter(searchSubCatsAdapter);
            }
        }
    }

    private void clearSelection(String id) {
    }

    private String searchText = "";

    @Override
    public void onSubCatSelected(String catId) {
        // Resetting page and dropping productsAdapter makes the coming response build a new
        // adapter instead of appending to the old category's list.
        page = 0;
        progressBar.setVisibility(View.VISIBLE);
        productsRecycler.setAdapter(null);
        productsAdapter = null;
        clearSelection(catId);

        String shopIdf;
        // The shop id from the extras narrows the products to this seller; an empty value is sent
        // when it is absent.
        if (intentExtras.getString("shopId") != null)
            shopIdf = intentExtras.getString("shopId");
        else shopIdf = "";
        productsUrl = ApiConfig.baseUrl + "getProductsTezol.php?id=" + catId + "&from=cats&tozih=true&shopId=" + shopIdf + "&page=";
        loadProducts(0);
        filterSubCats(catId);
    }

    @Override
    public void selectCategory(String catId) {
        // Children are found by matching parentId against the selected id across the whole flat
        // category list.
        page = 0;
        subCats = new ArrayList<>();
        for (int i = 0; i < allCats.size(); i++) {
            if (allCats.get(i).getParentId().equals(catId)) {
                subCats.add(allCats.get(i));
            }
        }

        // With no children, or with children identical to the main row, the sub-category row is
        // cleared and the category's own products are loaded directly.
        if (mainCats == null || subCats == null || subCats.size() <= 0 || mainCats.get(0).getId().equals(subCats.get(0).getId())) {
            subCatsRecycler.setAdapter(null);
            productsRecycler.setAdapter(null);
            productsAdapter = null;
            productsUrl = ApiConfig.baseUrl + "getProductsTezol.php?id=" + catId + "&from=cats&tozih=true&page=";
            loadProducts(0);
        } else {
            if (subCats != null && subCats.size() > 0) {
                subCatsAdapter = new SubCatsAdapter(this, subCats, this);
                subCatsRecycler.setAdapter(subCatsAdapter);

                if (subCats != null && subCats.size() > 0) {
                    // Pulls the remembered position back into range. For example, position 5 with
                    // 3 sub-categories ends at 2.
                    while (subCatPosition >= subCats.size() && subCatPosition >= 0) {
                        subCatPosition--;
                    }
                }

                // Loads products for the selected parent category itself and shows any nested row
                // for it.
                onSubCatSelected(catId);

                // Empties the product view at once; the response started just above sets a new
                // adapter when it arrives.
                productsRecycler.setAdapter(null);
                progressBar.setVisibility(View.GONE);
            } else {
                subCatsRecycler.setAdapter(null);
                productsRecycler.setAdapter(null);
                onSubCatSelected(catId);
            }
        }

        // The flag is cleared before the nested call so the recursion stops after one level.
        if (autoSelectFirst) {
            autoSelectFirst = false;
            if (mainCats != null && mainCats.size() > 0) {
                // Without a chooseId extra, or when the multiseller resource flag is set, the
                // first main category is selected again after the initial selection.
                if (intentExtras == null || intentExtras.getString("chooseId") == null || getResources().getBoolean(R.bool.multiseller)) {
                    selectCategory(mainCats.get(0).getId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Leave a nested sub-category list first, then the selected sub-category
            if (searchSubCatsAdapter != null && ApiConfig.nestedSubCats) {
                ApiConfig.nestedSubCats = false;
                subCatsRecycler.setAdapter(subCatsAdapter);
                searchSubCatsAdapter = null;
            } else if (subCatsAdapter != null && subCatsAdapter.getSelectedPosition() >= 0) {
                // Reselecting the main category reloads its products and sub-category row before
                // the sub-category highlight is cleared.
                selectCategory(catsAdapter.getSelectedId());
                subCatsAdapter.setSelectedPosition(-1);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // Any error in the steps above falls back to the default back action, so the screen
            // can still be left.
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding the products redraws item state that may have changed while another screen was
        // on top.
        if (productsAdapter != null)
            productsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (productsAdapter != null)
            productsAdapter.notifyDataSetChanged();
        try {
            // Failures in the refresh are only logged, so they cannot stop the screen from
            // starting.
            AppHelper.refresh(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDescriptionDialog() {
        // The "tozih" extra is shown in a dialog only when it is longer than three characters;
        // button 1 closes it.
        if (intentExtras.getString("tozih") != null) {
            String tozih = intentExtras.getString("tozih");
            if (tozih.length() > 3) {
                TozihDialog dialog = new TozihDialog(this, "", tozih);
                dialog.setType(TozihDialog.DEFAULT_TYPE);
                dialog.setListener(new DialogButtonListener() {
                    @Override
                    public void onButtonClick(int button) {
                        if (button == 1) dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    private void initViews() {
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            shopId = intentExtras.getString("shopId");
        }

        logoView = findViewById(R.id.img_shopprods_logo);
        backButton = findViewById(R.id.img_catprod_back);
        shopNameToolbar = findViewById(R.id.tv_shopprods_shopnametoolbar);

        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until the shop data callback either fills the header or fails.
        loadingDialog.show("");

        uid = AppHelper.getUserId(this);

        pageProgressBar = findViewById(R.id.pg);

        showMainCats = getResources().getBoolean(R.bool.show_maincats_on_page2);
        firstLoad = true;
        progressBar = findViewById(R.id.progressBar);

        catsRecycler = findViewById(R.id.cats);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout puts the first category at the right-hand end of the horizontal row.
        layoutManager.setReverseLayout(true);
        catsRecycler.setLayoutManager(layoutManager);

        subCatsRecycler = findViewById(R.id.subcats);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setReverseLayout(true);
        subCatsRecycler.setLayoutManager(layoutManager);

        productsRecycler = findViewById(R.id.products);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Column count is the screen width in dp divided by the prod_grid_width resource, rounded.
        // For example, 1080 px at density 3 gives 360 dp, which is 2 columns when the width is
        // 180.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));

        gridLayoutManager = new RtlGridLayoutManager(this, columns);
        productsRecycler.setLayoutManager(gridLayoutManager);

        typeface = AppHelper.getTypeface(this);

        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);

        SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        viewType = sharedPref.getInt("viewType", 0);

        viewTypeButton=findViewById(R.id.img_view_type);
        viewTypeButton.setVisibility(View.VISIBLE);

        // The saved view type picks both the toggle icon and which paging listener is installed
        // first.
        if(viewType == 0) {
            viewTypeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_vertical));
            setupGridPaging();
        } else {
            viewTypeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_grid));
            setupListPaging();
        }

        viewTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches to the other mode and stores the choice.
                if (viewType == 0) switchToList(false);
                else switchToGrid();
            }
        });
    }

    private void loadShopInfo() {
        // Random cache-busting parameter
        long rand = (long) Math.floor(Math.random() * 9E9) + 1000000000L;

        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String result) {

                // On failure only the loading dialog is dismissed, and the header keeps its layout
                // defaults.
                if(!result.equals("errordade")){
                    showShopInfo(result);
                } else {
                    loadingDialog.dismiss("");
                }

            }
        }, false, this, "").execute(ApiConfig.baseUrl + "sellers/getShops.php?fullData=true&id=" + shopId + "&n=" + rand);
    }

    private void loadProducts(final int page) {
        // Cancelling the previous request stops a late reply for an older category, page or search
        // from overwriting the newer one.
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        // The bottom progress bar uses the field page, not the argument, so it only appears while
        // a further page is loading.
        if (this.page > 0) pageProgressBar.setVisibility(View.VISIBLE);
        else pageProgressBar.setVisibility(View.GONE);

        // Marks a request in flight so the scroll listeners do not start another.
        loading = true;

        // The body is form-encoded: search text and user id, plus shopId when the intent carries
        // one.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("search", searchText)
                .appendQueryParameter("uid", uid);
        if (intentExtras != null && intentExtras.getString("shopId") != null)
            builder.appendQueryParameter("shopId", intentExtras.getString("shopId"));

        String data = builder.build().getEncodedQuery();

        loadTask = new JsonPostTask(new ResponseListener() {
            @Override
            public void onResponse(String result) {
                loading = false;

                if (result.equals("errordade")) {
                    ToastHelper.show(ShopsProds.this, ShopsProds.this.getString(R.string.nointernet));
                } else {
                    products = AppHelper.parseProducts(result);

                    // A page shorter than 20 items is treated as the last one, and a null parse
                    // result also ends paging. For example, 20 items keep hasMore true and 7 set
                    // it to false.
                    if (products != null && products.size() < 20)
                        hasMore = false;
                    else hasMore = products != null;

                    if (searching) {
                        // Search results replace the list with a fresh adapter on every reply, so
                        // searches never accumulate pages.
                        searchProductsAdapter = new ProductsAdapter(ShopsProds.this, products);
                        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(searchProductsAdapter);
                        animationAdapter.setDuration(300);
                        productsRecycler.setAdapter(animationAdapter);

                        searchProductsAdapter.setActive(true);
                    } else {
                        // A null productsAdapter means a new category or first load, so the list
                        // is rebuilt; otherwise the page is appended.
                        if (productsAdapter == null) {
                            productsAdapter = new ProductsAdapter(ShopsProds.this, products);

                            AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(productsAdapter);
                            animationAdapter.setDuration(300);
                            productsRecycler.setAdapter(animationAdapter);

                            productsAdapter.setActive(true);
                        }
                        else {
                            productsAdapter.addItems(products);
                        }

                        try {
                            JSONObject jresult = new JSONObject(result);
                            // When "restuan" is 1, the list switches to single-column restaurant
                            // mode; if the key is missing, the JSONException is only logged and
                            // the mode stays unchanged.
                            int restmode = jresult.getInt("restuan");
                            if (restmode == 1) {
                                productsRecycler.setLayoutManager(new LinearLayoutManager(ShopsProds.this));
                                productsAdapter.restaurantMode = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Layout is only applied on the first page, so appending later pages does
                        // not reset the scroll position.
                        if (ShopsProds.this.page == 0) {
                            if (productsAdapter.restaurantMode) {
                                switchToList(true);
                                // Restaurant mode locks the list layout by hiding the view-type
                                // toggle.
                                viewTypeButton.setVisibility(View.GONE);
                            }
                            else {
                                if (ShopsProds.this.viewType == 0) {
                                    switchToGrid();
                                } else {
                                    switchToList(true);
                                }
                            }
                        }
                    }

                    progressBar.setVisibility(View.GONE);
                }

                pageProgressBar.setVisibility(View.GONE);
            }
        }, false, this, "", data);

        // The page argument is appended to the URL, which ends in "page=".
        loadTask.execute(productsUrl + page);
    }

    private void setupGridPaging(){
        // Clearing first keeps exactly one paging listener on the recycler after each switch.
        productsRecycler.clearOnScrollListeners();
        productsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(viewType == 0) {
                    visibleCount = gridLayoutManager.getChildCount();
                    totalCount = gridLayoutManager.getItemCount();
                    gridFirstVisible = gridLayoutManager.findFirstVisibleItemPosition();

                    // Triggers when the last visible item reaches the end of the adapter. For
                    // example, 6 visible from index 14 with 20 items gives 20 >= 20, so the next
                    // page loads.
                    if ((visibleCount + gridFirstVisible) >= totalCount) {
                        // The check on the boxed loading flag keeps paging from starting before
                        // the first load and from running alongside a request in flight.
                        if (loading != null && !loading && hasMore && !searching) {
                            loadProducts(++page);
                        }
                    }
                }
            }
        });
    }

    private void setupListPaging(){

        productsRecycler.clearOnScrollListeners();
        productsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(viewType != 0) {
                    visibleCount = productsRecycler.getChildCount();
                    totalCount = verticalLayoutManager.getItemCount();
                    listFirstVisible = verticalLayoutManager.findFirstVisibleItemPosition();

                    if(hasMore && totalCount > maxItemCount) {
                        maxItemCount = totalCount;
                    }

                    // Loads ahead of the end: items not on screen must be at most the first
                    // visible index plus the threshold. For example, 20 items, 4 visible, first at
                    // 11 gives 16 <= 16, so page page+1 is requested.
                    if (totalCount - visibleCount <= listFirstVisible + loadThreshold) {
                        if (loading != null && !loading && hasMore && !searching) {
                            loadProducts(++page);
                        }
                    }
                }
            }
        });
    }

    private void showShopInfo(String sellerInfo) {
        try {
            // Every required key is read with getString or getInt, so a missing key throws and
            // skips everything after it, including the click listeners below.
            JSONObject jsobj = new JSONObject(sellerInfo);

            ImageView coverImg = findViewById(R.id.img_shopprods_header);
            // Cover and logo file names are resolved under the server's Opitures folder.
            Glide.with(this).load(ApiConfig.baseUrl + "Opitures/" + jsobj.getString("cover_img")).into(coverImg);
            Glide.with(this).load(ApiConfig.baseUrl + "Opitures/" + jsobj.getString("logo")).into(logoView);
            ((TextView) findViewById(R.id.tv_shopprods_shopname)).setText(jsobj.getString("name"));
            shopNameToolbar.setText(jsobj.getString("name"));
            ((TextView) findViewById(R.id.tv_shops_address)).setText(jsobj.getString("address"));

            TextView tvrates = findViewById(R.id.tv_comment);
            TextView tvcnum = findViewById(R.id.tv_shops_rate);
            tvrates.setText(jsobj.getString("rate"));
            tvcnum.setText("(" + jsobj.getString("num_comments") + ")");

            ((TextView) findViewById(R.id.tv_shops_paziresh)).setText(jsobj.getString("shoprate"));
            ((TextView) findViewById(R.id.tv_shops_zamanersal)).setText(jsobj.getString("avrg_devlivery_time"));

            ImageView img_shops_stat = findViewById(R.id.img_shops_stat);
            String statusText = "آماده پذیرش سفارش";
            // The shop counts as open only when active is non-zero and tatil is not 1.
            String isOpen = jsobj.getInt("active") != 0 && jsobj.getInt("tatil") != 1 ? "1" : "0";
            if (isOpen.equals("0")) {
                Glide.with(this).asDrawable()
                        .load(R.raw.close)
                        .diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shops_stat);
                // A closed shop shows its workFrom value, or an empty string when that key is
                // absent.
                statusText = jsobj.optString("workFrom");
            } else {
                Glide.with(this).asDrawable()
                        .load(R.raw.open)
                        .diskCacheStrategy(DiskCacheStrategy.DATA).into(img_shops_stat);
            }

            // tatil equal to 1 replaces any status chosen above with the fixed closure text.
            if (jsobj.getInt("tatil") == 1) {
                statusText = "تعطیل";
            }

            ((TextView) findViewById(R.id.tv_shops_paziresh)).setText(statusText);

            (findViewById(R.id.img_catprods_info)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info button opens the full shop details screen for the same shopId.
                    Intent intent = new Intent(ShopsProds.this, ShopInfo_new.class);
                    intent.putExtra("shopId", shopId);
                    startActivity(intent);
                }
            });

            (findViewById(R.id.ln_comment)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentsDialog == null) {
                        commentsDialog = new CommentsDialog(ShopsProds.this, shopId);
                    }

                    commentsDialog.show();
                }
            });

            loadingDialog.dismiss("");

        } catch (JSONException e) {
            e.printStackTrace();
            // The loading dialog is dismissed on both paths, so a bad response cannot leave it on
            // screen.
            loadingDialog.dismiss("");
        }
    }

    private void switchToGrid(){
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        // Uses the same column calculation as initViews, so switching back gives the same grid
        // width.
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));

        gridLayoutManager = new RtlGridLayoutManager(this, columns);
        productsRecycler.setLayoutManager(gridLayoutManager);

        if (productsAdapter != null) productsAdapter.setViewType(0);
        SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("viewType", 0);
        // commit writes the choice synchronously, so the next screen that reads "settings" sees
        // it.
        editor.commit();

        viewType = 0;

        viewTypeButton.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_vertical));

        // Installs the grid paging listener, which also removes the list one.
        setupGridPaging();
    }

    private void switchToList(Boolean isCustom){
        // A new vertical manager is kept in the field because the list paging listener reads its
        // counts.
        verticalLayoutManager = new LinearLayoutManager(ShopsProds.this);
        productsRecycler.setLayoutManager(verticalLayoutManager);
        SharedPreferences sharedPref = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        viewType = 1;
        editor.putInt("viewType", 1);
        if (productsAdapter != null) productsAdapter.setViewType(1);

        viewTypeButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_view));

        editor.commit();

        // Installs the list paging listener, which also removes the grid one.
        setupListPaging();
    }

    @Override
    public void onPayTypeReceived(String paytype, String uid) {
    }

    @Override
    public void onRefresh() {
        AppHelper.refresh(this);
    }

    private void loadCats(String result) {
        int i;

        // The response is a flat list; the tree is rebuilt here by matching each category's
        // parentId.
        allCats = AppHelper.parseCategories(result);
        mainCats = new ArrayList<>();

        if (allCats != null) {
            for (i = 0; i < allCats.size(); i++) {
                // When launched with a catId and the main-categories flag is off, the main row
                // holds that category's children; otherwise it holds the top level, whose parent
                // is "0".
                if (intentExtras != null && intentExtras.getString("catId") != null && !showMainCats) {
                    if (allCats.get(i).getParentId().equals(catId)) {
                        mainCats.add(allCats.get(i));
                    }
                } else {
                    if (allCats.get(i).getParentId().equals("0")) {
                        mainCats.add(allCats.get(i));
                    }
                }
            }

            catsAdapter = new MainCatsAdapter(this, mainCats, this, catId, chooseId);
            catsRecycler.setAdapter(catsAdapter);


            if (mainCats.size() == 0) {
                findViewById(R.id.ln_productha_cats).setVisibility(View.GONE);
            }
            // The row scrolls to the chosen category; if it occurs more than once, the last match
            // wins.
            for (i = 0; i < mainCats.size(); i++) {
                if (mainCats.get(i).getId().equals(chooseId)) {
                    catsRecycler.scrollToPosition(i);
                }
            }
            if (allCats.size() > 0 && mainCats.size() > 0) {
                String cat_id_select = "0";
                // Only the first pass uses the chooseId extra, so reloading the categories later
                // starts from the first main category.
                if (firstLoad) {
                    firstLoad = false;

                    if (intentExtras != null && intentExtras.getString("chooseId") != null) {
                        cat_id_select = intentExtras.getString("chooseId");
                    } else {
                        cat_id_select = mainCats.get(0).getId();
                    }
                } else {
                    cat_id_select = mainCats.get(0).getId();
                }

                selectCategory(cat_id_select);
            } else {
                try {
                    // This branch runs when mainCats is empty, so get(0) throws and the catch
                    // builds the URL from catId.
                    productsUrl = ApiConfig.baseUrl + "/getProductsTezol.php?id=" + mainCats.get(0).getId() + "&chooseId=" + chooseId + "&from=cats&tozih=true&page=";
                } catch (Exception e) {
                    productsUrl = ApiConfig.baseUrl + "/getProductsTezol.php?id=" + catId + "&chooseId=" + chooseId + "&from=cats&tozih=true&page=";
                }
                loadProducts(0);
            }
        } else {
            // A null parse result shows the empty-section message and hides the sub-category row.
            loadingText.setVisibility(View.VISIBLE);
            subCatsRecycler.setVisibility(View.GONE);
            loadingText.setText("محصولی در این بخش ثبت نشده است");
        }
        // Clears the product view while the request started above is still pending; its reply sets
        // the new adapter.
        productsRecycler.setAdapter(null);

        progressBar.setVisibility(View.GONE);
    }
}
