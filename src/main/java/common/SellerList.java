/*
 * Fills the activity's ln_sellers view with one row per shop in a JSON reply, showing its name and
 * address and opening the shop through AppHelper.openShop on a tap. The container is looked up in
 * the constructor, so the activity's layout must already be set.
 */
package common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtedor.dorchika.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x6.AppHelper;

// The sellers that have what was searched (multiseller mode): one row each, in the screen's
// ln_sellers; a row opens the seller's shop.
public class SellerList {

    public boolean loadOnStart;
    public ViewGroup container;
    private final Activity activity;

    public SellerList(Activity activity, boolean vertical) {
        this.activity = activity;
        container = activity.findViewById(R.id.ln_sellers);
    }

    public void render(String json) {
        // Clearing first lets each render replace the previous list; on a JSON error, the rows
        // added before the bad entry stay.
        container.removeAllViews();
        try {
            JSONArray shops = new JSONObject(json).getJSONArray("shops");
            for (int i = 0; i < shops.length(); i++) {
                // Declared final so that each row's click handler keeps its own shop.
                final JSONObject shop = shops.getJSONObject(i);
                View row = activity.getLayoutInflater().inflate(R.layout.item_row, container, false);
                ((TextView) row.findViewById(R.id.tv_row_title)).setText(shop.optString("name"));
                ((TextView) row.findViewById(R.id.tv_row_text)).setText(shop.optString("address"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelper.openShop(activity, shop.optString("id"));
                    }
                });
                container.addView(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
