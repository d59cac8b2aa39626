package y6;

import org.json.JSONObject;

// A request to withdraw money from the wallet.
public class WithdrawItem {

    public final String mablagh, date, stat;

    public WithdrawItem(JSONObject o) {
        mablagh = o.optString("mablagh");
        date = o.optString("date");
        stat = o.optString("stat");
    }
}
