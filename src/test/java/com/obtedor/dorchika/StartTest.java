/*
 * Follows the app's start. MainActivity first starts the intro, and the intro's done or skip
 * button clears the "appintro" flag and starts MainActivity again with "withoutWaiting". That
 * MainActivity then starts Home. Each screen is built from the intent the previous one started,
 * because Robolectric only records started intents. With the server unreachable, MainActivity goes
 * straight to Home and finishes.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class StartTest extends ServerTestBase {

    /**
     * Throws when nothing matches, so a missing done or skip button fails the test at once.
     */
    private static View byDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private Act_AppIntro firstRunIntro() {
        // Builds the intro from the intent MainActivity actually started, after checking its
        // class.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intro = waitForStart(main);
        assertEquals(Act_AppIntro.class.getName(), intro.getComponent().getClassName());
        return Robolectric.buildActivity(Act_AppIntro.class, intro).setup().get();
    }

    private void assertLeadsHome(Act_AppIntro intro) {
        // The default true makes this fail unless the flag was written as false.
        assertFalse(context().getSharedPreferences("shinaweb", 0).getBoolean("appintro", true));
        Intent main = waitForStart(intro);
        // withoutWaiting is carried as the string "true", not a boolean.
        assertEquals("true", main.getStringExtra("withoutWaiting"));
        Intent home = waitForStart(Robolectric.buildActivity(MainActivity.class, main).setup().get());
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheServersSlidesAndDoneLeadsHomeWhoseMenuOpensScreens() {
        Act_AppIntro intro = firstRunIntro();
        View root = intro.getWindow().getDecorView();
        // One intro page is expected for each entry of the server's "intro" array.
        assertEquals(server.data().optJSONArray("intro").length(), findPager(root).getAdapter().getCount());

        byDescription(root, "done").performClick();
        assertLeadsHome(intro);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ListView menu = home.findViewById(R.id.list);
        // Position 3 of the 6 menu items starts CustomerClub; performItemClick still calls the
        // list's listener with a null view.
        assertEquals(6, menu.getAdapter().getCount());
        menu.performItemClick(null, 3, 3);
        assertEquals(CustomerClub.class.getName(), waitForStart(home).getComponent().getClassName());
    }

    @Test
    public void skipAlsoEndsTheIntro() {
        Act_AppIntro intro = firstRunIntro();
        byDescription(intro.getWindow().getDecorView(), "skip").performClick();
        assertLeadsHome(intro);
    }

    @Test
    public void anUnreachableServerLeadsStraightHome() {
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Home.class.getName(), waitForStart(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Depth-first search that returns the first ViewPager in child order, or null when there is
     * none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((android.view.ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }
}
