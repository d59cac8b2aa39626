package y6;

import org.json.JSONObject;

// One change of the user's club points.
public class BashgahHistoryItem {

    public final String title, emtiaz, date;

    public BashgahHistoryItem(JSONObject o) {
        title = o.optString("title");
        emtiaz = o.optString("emtiaz");
        date = o.optString("date");
    }
}
