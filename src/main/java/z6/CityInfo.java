package z6;

import android.content.Context;
import android.content.SharedPreferences;

// The city the user chose, as stored in the settings.
public class CityInfo {

    public String cityId;
    public String cityName;

    public CityInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        cityId = prefs.getString("cityId", "0");
        cityName = prefs.getString("cityName", "");
    }
}
