/*
 * Shows a shop's comments in a dialog that holds a bare list. show places an empty list in a
 * dialog and shows it at once. loadComments then asks the server for the comments and, when the
 * answer comes, fills that same list through a two-line adapter.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obtedor.dorchika.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import z6.ApiConfig;
import z6.JsonGetTask;
import z6.ResponseListener;
import z6.ToastHelper;

// The shop's comments in a dialog.
public class CommentsDialog {

    private final Activity activity;
    private final String shopId;

    public CommentsDialog(Activity activity, String shopId) {
        this.activity = activity;
        this.shopId = shopId;
    }

    public void show() {
        ListView list = new ListView(activity);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(list);
        dialog.show();
        // The dialog is already visible when loading starts, so it stays empty until the response
        // fills the list.
        loadComments(activity, shopId, list);
    }

    // Fills the list with the shop's comments (name and date over the text), or says there are none.
    public static void loadComments(final Activity activity, String shopId, final ListView list) {
        // A random ten-digit number from 1,000,000,000 to 9,999,999,999 goes into the query, so
        // the request URL differs from call to call: a random value of 0.5 gives 4,500,000,000 +
        // 1,000,000,000 = 5,500,000,000.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {
                if (output.equals("errordade")) {
                    ToastHelper.show(activity, activity.getString(R.string.nointernet));
                    // On the errordade response the list is left without an adapter.
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<>();
                try {
                    JSONArray comments = new JSONObject(output).getJSONArray("comments");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        // Missing keys give empty strings, so a comment with name "A" and no date
                        // shows as "A" followed by two spaces.
                        row.put("name", comment.optString("name") + "  " + comment.optString("date"));
                        row.put("text", comment.optString("text"));
                        rows.add(row);
                    }
                } catch (JSONException e) {
                    // A parse failure keeps the rows read before it, and if the comments array
                    // itself is missing, rows stays empty.
                    e.printStackTrace();
                }
                if (rows.isEmpty()) {
                    TextView empty = new TextView(activity);
                    empty.setText(R.string.no_comment);
                    // The header is added before setAdapter, because older ListView versions
                    // accept header views only before an adapter is set.
                    list.addHeaderView(empty);
                }
                list.setAdapter(new SimpleAdapter(activity, rows, android.R.layout.simple_list_item_2,
                        new String[]{"name", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
            }
        }, false, activity, "").execute(ApiConfig.baseUrl + "getComments.php?id=" + shopId + "&n=" + n);
    }
}
