/*
 * Builds an intro slideshow from a JSON string passed in the launching intent, with one slide per
 * element of its "contacts" array. When the user finishes or skips, the screen stores false under
 * the "appintro" preference key, opens MainActivity and closes itself.
 */
package com.obtedor.dorchika;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x6.IntroSlideFragment;

public class Act_AppIntro extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                JSONObject jo;

                // optJSONArray returns null when "contacts" is missing or is not an array, and the
                // check below then adds no slides.
                JSONArray ja = new JSONObject(extras.getString("appintro")).optJSONArray("contacts");


                if (ja != null)
                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);

                        Fragment fragment = new IntroSlideFragment();

                        Bundle bundle = new Bundle();
                        // Slides are numbered from 1. For example, the third element (i = 2) gets
                        // "img" = "p3", and "src3" holds that element's own "img" value.
                        bundle.putString("img", "p".concat(String.valueOf(i + 1)));
                        bundle.putString("src".concat(String.valueOf(i + 1)), jo.optString("img"));
                        fragment.setArguments(bundle);

                        addSlide(fragment);
                    }

            } catch (JSONException e) {
                // Only building the top-level JSONObject can throw here. A bad extra therefore
                // adds no slides, and the styling below still runs.
                e.printStackTrace();
            }

        }
        setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSeparatorColor(Color.GRAY);
        setSkipText("رد کردن");
        setDoneText("شروع");
    }

    private void launchMainActivity(){
        // commit() writes the flag synchronously, before MainActivity is started.
        SharedPreferences.Editor editor = getSharedPreferences("shinaweb", Context.MODE_PRIVATE).edit();
        editor.putBoolean("appintro",false);
        editor.commit();

        //Go to MainActivity
        Intent intent = new Intent(this, MainActivity.class);
        // The flag is sent as the string "true", not a boolean, so whoever reads it must use
        // getStringExtra.
        intent.putExtra("withoutWaiting","true");
        startActivity(intent);
        // Passing zero resources turns off the switch animation. finish() removes the intro from
        // the back stack, so Back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Done and skip both leave through the same path, so they store the same preference value.
        super.onDonePressed(currentFragment);
        launchMainActivity();

    }

    @Override
    protected void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        launchMainActivity();
    }
}
