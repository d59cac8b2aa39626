/*
 * Sets up the list screen with the shop name as its title and a back button, then lets
 * CommentsDialog.loadComments fill the list for the shop's id.
 */
package com.obtedor.dorchika;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import ui.CommentsDialog;
import x6.AppHelper;

// A shop's comments as a screen (extras: id, the shop; onvan, its name).
public class Comments extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        AppHelper helper = new AppHelper(this);
        helper.setTitle(getIntent().getStringExtra("onvan"));
        helper.setupBackButton();
        // The id extra is read as an int, 0 when it is absent, and handed on as its decimal
        // string.
        CommentsDialog.loadComments(this, String.valueOf(getIntent().getIntExtra("id", 0)), (ListView) findViewById(R.id.list));
    }
}
