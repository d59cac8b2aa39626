/*
 * Robolectric tests of two Util views: a horizontal scroll view that keeps right-aligned content
 * scrolled to its right end, and a ViewPager whose animated page change lasts the duration set by
 * setScrollDuration. Each test builds its view in code, drives layout or the main looper by hand,
 * and checks pixel positions.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obtedor.dorchika.Util.RightAlignedHorizontalScrollView;
import com.obtedor.dorchika.Util.ViewPagerCustomDuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void chipsWiderThanTheViewEndScrolledToTheRightEnd() {
        RightAlignedHorizontalScrollView scroll = new RightAlignedHorizontalScrollView(context, null);
        LinearLayout chips = new LinearLayout(context);
        // Gravity.RIGHT puts content that is narrower than the view at its right edge.
        scroll.addView(chips, new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT));
        for (int i = 1; i <= 4; i++) {
            chips.addView(new TextView(context), new LinearLayout.LayoutParams(200, 50));
            scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
            scroll.layout(0, 0, 300, 50);
            assertEquals(i == 1 ? 100 : 0, chips.getLeft());
            // With the 300-pixel view, one 200-pixel chip sits at left 100 with no scroll. Two
            // chips are 400 wide, so left is 0 and scrollX is 400 - 300 = 100. Four chips give 800
            // - 300 = 500.
            assertEquals(Math.max(0, 200 * i - 300), scroll.getScrollX());
        }
    }

    @Test
    public void aPageChangeAnimatesForTheDurationSet() {
        ViewPagerCustomDuration pager = new ViewPagerCustomDuration(context, null);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }
        });
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        // Idling first lets the pager lay out, so getWidth is the page width the scroll is checked
        // against.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setScrollDuration(2000);
        pager.setCurrentItem(1, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 1500 of 2000 ms the scroll is still short of one page, and by 2100 ms it has ended.
        // computeScroll applies the scroller's position, since nothing draws the view here.
        pager.computeScroll();
        assertTrue(pager.getScrollX() < pager.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        pager.computeScroll();
        assertEquals(pager.getWidth(), pager.getScrollX());
    }
}
