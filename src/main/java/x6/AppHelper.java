/*
 * Gathers helpers the screens share. Static methods read the stored user id and category from the
 * settings preferences, turn server JSON into lists of items and group the digits of numbers.
 * Others wire toolbar buttons, start other screens and keep a response cache in a second
 * preferences file. An instance wraps one activity for the methods that change that activity's
 * toolbar.
 */
package x6;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtedor.dorchika.Home;
import com.obtedor.dorchika.PeykReq;
import com.obtedor.dorchika.R;
import com.obtedor.dorchika.ShopsProds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import common.LocalDatabase;
import common.Product;
import core.Category;
import utils.Shop;
import y6.BashgahHistoryItem;
import y6.PrizeItem;
import y6.QuestionAnswerItem;
import y6.WithdrawItem;
import z6.ApiConfig;
import z6.JsonPostTask;
import z6.ResponseListener;
import z6.ToastHelper;

// What the screens share: the user, the server's lists, number formats, the toolbar, the app
// menu, navigation, the cart and the response cache.
public class AppHelper {

    /**
     * The activity whose toolbar the instance methods change, so its layout must contain the views
     * they look up.
     */
    private final Activity activity;

    public AppHelper(Activity activity) {
        this.activity = activity;
    }

    // ---- the user

    public static String getUserId(Context context) {
        // A missing uid reads as "0", the same value that isLoggedIn treats as a guest.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("uid", "0");
    }

    public static boolean isLoggedIn(Context context) {
        return !getUserId(context).equals("0");
    }

    public static void requireLogin(Activity activity) {
        ToastHelper.show(activity, activity.getString(R.string.login_first));
        showLogin(activity);
    }

    // The login: the user's mobile number goes to the server, which answers the user's id.
    public static void showLogin(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.dialog_login);
        final EditText mobile = dialog.findViewById(R.id.et_login_mobile);
        dialog.findViewById(R.id.bt_login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the form body mobile=<typed text>, with Uri.Builder percent-encoding the
                // text.
                String data = new Uri.Builder().appendQueryParameter("mobile", mobile.getText().toString())
                        .build().getEncodedQuery();
                new JsonPostTask(new ResponseListener() {
                    @Override
                    public void onResponse(String output) {
                        try {
                            // A response that is not JSON or lacks uid throws here, so the toast
                            // shows and the dialog stays open for another try.
                            String uid = new JSONObject(output).getString("uid");
                            // The id is committed to preferences and then set in ApiConfig, so
                            // both the stored login and the running process have it before the
                            // dialog closes.
                            activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
                            ApiConfig.uid = uid;
                            dialog.dismiss();
                        } catch (JSONException e) {
                            ToastHelper.show(activity, activity.getString(R.string.problem));
                        }
                    }
                }, true, activity, "", data).execute(ApiConfig.baseUrl + "login.php");
            }
        });
        dialog.show();
    }

    public static String getCatId(Context context) {
        // Returns "0" when no category was stored.
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("catId", "0");
    }

    // ---- the server's lists: null when the text is not such a list

    private interface RowParser<T> {
        T parse(JSONObject row);
    }

    /**
     * Works as all or nothing: any JSON error, even in one row, returns null for the whole list,
     * while an empty array returns an empty list. Callers can therefore tell a wrong response from
     * one with no rows.
     */
    private static <T> List<T> parseList(String json, String key, RowParser<T> parser) {
        try {
            JSONArray rows = new JSONObject(json).getJSONArray(key);
            List<T> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                // Each row object goes to the item's constructor, and a row that is not an object
                // throws and ends the parse.
                list.add(parser.parse(rows.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<BashgahHistoryItem> parseBashgahHistory(String json) {
        // Each parser passes a constructor that takes a JSONObject as the row parser, together
        // with the array key the server uses.
        return parseList(json, "history", BashgahHistoryItem::new);
    }

    public static List<PrizeItem> parsePrizes(String json) {
        return parseList(json, "prizes", PrizeItem::new);
    }

    public static List<QuestionAnswerItem> parseQuestionAnswers(String json) {
        return parseList(json, "questions", QuestionAnswerItem::new);
    }

    public static List<WithdrawItem> parseWithdrawals(String json) {
        return parseList(json, "withdraws", WithdrawItem::new);
    }

    public static List<Product> parseProducts(String json) {
        return parseList(json, "products", Product::new);
    }

    public static List<Shop> parseShops(String json) {
        return parseList(json, "shops", Shop::new);
    }

    public static List<Category> parseCategories(String json) {
        return parseList(json, "cats", Category::new);
    }

    // ---- numbers with their digits grouped: 1250000 -> 1,250,000 (other text as it is)

    public static String formatNumber(String number) {
        try {
            // At most two decimals are kept, and the symbols follow the device's default locale:
            // "1234.5" gives 1,234.5 and "1e3" gives 1,000.
            return new DecimalFormat("#,###.##").format(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc", comes back unchanged.
            return number;
        }
    }

    /**
     * Prices, and times below, use the same grouping as formatNumber.
     */
    public static String formatPrice(String price) {
        return formatNumber(price);
    }

    public static String formatTime(String time) {
        return formatNumber(time);
    }

    // ---- the look

    public static Typeface getTypeface(Context context) {
        // Always returns the system default typeface and does not read the context.
        return Typeface.DEFAULT;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Window.setStatusBarColor exists from API level 21 onward.
        activity.getWindow().setStatusBarColor(color);
    }

    public void setTitle(String title) {
        // Sets both the activity's title and the text of the toolbar view tv_toolbar_title.
        activity.setTitle(title);
        ((TextView) activity.findViewById(R.id.tv_toolbar_title)).setText(title);
    }

    public void setupBackButton() {
        View back = activity.findViewById(R.id.img_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so the activity's own back handling still runs.
                activity.onBackPressed();
            }
        });
    }

    public void setupMenuButton() {
        // Both the menu and the navigation setups only show the menu button that opens Home.
        setupDrawer(activity);
    }

    public void setupNavigation() {
        setupDrawer(activity);
    }

    public void applyFont() {
        ((TextView) activity.findViewById(R.id.tv_toolbar_title)).setTypeface(getTypeface(activity));
    }

    public static void initToolbar(Activity activity) {
        // Applies the toolbar font first and then fills in the cart count.
        new AppHelper(activity).applyFont();
        refresh(activity);
    }

    // The toolbar's menu button opens the app menu (Home).
    public static void setupDrawer(final Activity activity) {
        View menu = activity.findViewById(R.id.img_menu);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new Home activity.
                activity.startActivity(new Intent(activity, Home.class));
            }
        });
    }

    // The cart's count in the toolbar, where the screen shows it.
    public static void refresh(Activity activity) {
        TextView count = activity.findViewById(R.id.text_numkharid);
        // Screens without text_numkharid skip the count. Otherwise the database is opened, counted
        // and closed on every call.
        if (count != null) {
            LocalDatabase db = new LocalDatabase(activity);
            db.open();
            count.setText(String.valueOf(db.countCartItems()));
            db.close();
        }
    }

    // ---- navigation

    public static void openShop(Activity activity, String shopId) {
        Intent intent = new Intent(activity, ShopsProds.class);
        // The shop id travels as the shopId extra.
        intent.putExtra("shopId", shopId);
        activity.startActivity(intent);
    }

    public static void requestFreeCourier(Activity activity, String shopId) {
        Intent intent = new Intent(activity, PeykReq.class);
        intent.putExtra("shopId", shopId);
        activity.startActivity(intent);
    }

    // The server's wallet-charge page in the browser; the gateway sends the browser back to the
    // app's return link (Act_BashgahHistory) with the result as its last value.
    public static void chargeWallet(Activity activity) {
        // With user 7, the URL ends in
        // kifpul_charge.php?uid=7&callback=shopapp%3A%2F%2Fpayment%3Fstatus%3D, because Uri.encode
        // escapes the colon, the slashes, the question mark and the equals sign.
        String url = ApiConfig.baseUrl + "kifpul_charge.php?uid=" + getUserId(activity)
                + "&callback=" + Uri.encode("shopapp://payment?status=");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // ---- the cart

    public static void loadProductImage(Activity activity, Dialog dialog, String pid) {
        // The image URL is the base URL followed by Opitures/, the product id and .jpg, and the
        // dialog must contain an img view.
        Glide.with(activity).load(ApiConfig.baseUrl + "Opitures/" + pid + ".jpg")
                .into((ImageView) dialog.findViewById(R.id.img));
    }

    public static void showCartAddedMessage(Activity activity) {
        ToastHelper.show(activity, activity.getString(R.string.added_to_cart));
        // The count is refreshed so that the toolbar shows the new cart size.
        refresh(activity);
    }

    // ---- the network and the response cache

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return network != null && network.isConnected();
    }

    public static void showNoConnection(Activity activity) {
        ToastHelper.show(activity, activity.getString(R.string.nointernet));
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static boolean hasCache(Context context, String url, int type) {
        // Keys join the URL and the type with #, so "u" with types 1 and 2 is stored apart as
        // "u#1" and "u#2".
        return cache(context).contains(url + "#" + type);
    }

    public static String readCache(Context context, String url, int type) {
        // Returns "" when the entry is absent, so use hasCache to tell a missing entry from a
        // stored empty one.
        return cache(context).getString(url + "#" + type, "");
    }

    public static void saveCache(Context context, String json, String url, int type) {
        // commit writes synchronously, so a read right after this call sees the new value.
        cache(context).edit().putString(url + "#" + type, json).commit();
    }
}
