/*
 * Decides the first screen: it stores the user id in ApiConfig.uid, then either opens Home at once
 * or fetches getIntro.php and passes the reply text to Act_AppIntro as the appintro extra. Either
 * way it finishes itself, so Back does not return to it.
 */
package com.obtedor.dorchika;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import x6.AppHelper;
import z6.ApiConfig;
import z6.JsonGetTask;
import z6.ResponseListener;

// The launcher. On a first run (until the intro is done) it shows the server's intro slides
// (Act_AppIntro); afterwards, or with the extra withoutWaiting, it opens Home.
public class MainActivity extends AppCompatActivity {

    private void openHome() {
        startActivity(new Intent(this, Home.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiConfig.uid = AppHelper.getUserId(this);

        // The flag defaults to true, so the intro is fetched until something stores false under
        // appintro in the shinaweb preferences; any non-null withoutWaiting extra also skips it.
        boolean showIntro = getSharedPreferences("shinaweb", Context.MODE_PRIVATE).getBoolean("appintro", true);
        if (getIntent().getStringExtra("withoutWaiting") != null || !showIntro) {
            openHome();
            return;
        }
        // A Math.random() value below 1, times 9000000000, floored, plus 1000000000 gives n
        // between 1000000000 and 9999999999, so each request URL carries a fresh ten-digit number.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new JsonGetTask(new ResponseListener() {
            @Override
            public void onResponse(String output) {
                // The reply errordade skips the intro and goes straight to Home.
                if (output.equals("errordade")) {
                    openHome();
                } else {
                    Intent intent = new Intent(MainActivity.this, Act_AppIntro.class);
                    intent.putExtra("appintro", output);
                    startActivity(intent);
                    finish();
                }
            }
        }, false, this, "").execute(ApiConfig.baseUrl + "getIntro.php?n=" + n);
    }
}
