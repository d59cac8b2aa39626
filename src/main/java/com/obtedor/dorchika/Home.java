/*
 * Shows the strings of R.array.home_menu in a list and, on a tap, starts the activity at the same
 * index of SCREENS. The toolbar is set up once in onCreate, and AppHelper.refresh runs each time
 * the screen starts.
 */
package com.obtedor.dorchika;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import x6.AppHelper;

// The app menu: each entry opens its screen.
public class Home extends AppCompatActivity {

    // The screens of the entries of R.array.home_menu, in order.
    private static final Class<?>[] SCREENS = {SearchAct.class, ShopsOnMapActivity.class, OrderMain.class,
            CustomerClub.class, Act_WithDrawKifPul.class, PeykReq.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        new AppHelper(this).setTitle(getString(R.string.app_name));
        AppHelper.initToolbar(this);

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.home_menu)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes SCREENS directly, so entry 2 opens OrderMain; the
                // menu array and SCREENS must keep the same order, and a menu entry past the sixth
                // would throw ArrayIndexOutOfBoundsException.
                startActivity(new Intent(Home.this, SCREENS[position]));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the front, not only after creation, so the refresh repeats after
        // coming back from any screen.
        AppHelper.refresh(this);
    }
}
