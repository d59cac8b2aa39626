// Stand-in for AppIntro's AppIntro (no registry serves the library): an activity paging through the slides added with addSlide, over a bar with a Skip and a Done button.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private static final String PAGER_ID = "appintro.pagerId";

    private final List<Fragment> slides = new ArrayList<Fragment>();
    private ViewPager pager;
    private FragmentStatePagerAdapter adapter;
    private LinearLayout bar;
    private View separator;
    private Button skipButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new ViewPager(this);
        // The same id after a recreation, so the restored slides find their container again.
        pager.setId(savedInstanceState != null
                ? savedInstanceState.getInt(PAGER_ID) : View.generateViewId());
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        pager.setAdapter(adapter);

        separator = new View(this);
        // Skip and Done both show on every slide here, whereas AppIntro itself shows a Next button
        // in place of Done until the last slide.
        skipButton = barButton("SKIP", "skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        doneButton = barButton("DONE", "done", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });
        bar = new LinearLayout(this);
        bar.addView(skipButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(separator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button barButton(CharSequence text, String description, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setContentDescription(description);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(PAGER_ID, pager.getId());
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        adapter.notifyDataSetChanged();
    }

    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    public void setSeparatorColor(int color) {
        separator.setBackgroundColor(color);
    }

    public void setSkipText(CharSequence text) {
        skipButton.setText(text);
    }

    public void setDoneText(CharSequence text) {
        doneButton.setText(text);
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    protected void onSkipPressed(Fragment currentFragment) {
    }
}
