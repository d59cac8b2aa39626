package y6;

import org.json.JSONObject;

// A prize of the customer club and the points it needs.
public class PrizeItem {

    public final String title, img;
    public final int emtiaz;

    public PrizeItem(JSONObject o) {
        title = o.optString("title");
        img = o.optString("img");
        emtiaz = o.optInt("emtiaz");
    }
}
