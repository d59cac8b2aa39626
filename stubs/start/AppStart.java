// The README's start command (the phone is a device that can't be had here): starts the shop's
// server stand-in, then launches MainActivity under Robolectric as the system would and prints
// the texts each screen shows on the way: the intro (first run; Done is pressed), then Home's menu.
// Run: mvn -q test -Dtest=AppStart [-Dport=8080] [-Ddata=stubs/server/data.json]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obtedor.dorchika.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stub.server.ShopServer;
import z6.ApiConfig;

/**
 * Walks the app's screens under Robolectric instead of on a device: each started Intent is built
 * and set up in turn, and a screen moves on only if it starts another within about a second of
 * looper idling. Its only input is clicking the first view described as "done".
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(Integer.getInteger("port", 0), System.getProperty("data"));
        ApiConfig.baseUrl = server.baseUrl();
        System.out.println("server stand-in: " + server.baseUrl());
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = waitForNextScreen(activity);
            if (next == null) {
                System.out.println("== " + screen.getSimpleName());
                print(activity.getWindow().getDecorView());
                ArrayList<View> done = new ArrayList<>();
                activity.getWindow().getDecorView().findViewsWithText(done, "done", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (!done.isEmpty()) {
                    System.out.println("(Done pressed)");
                    done.get(0).performClick();
                    next = waitForNextScreen(activity);
                }
            }
        }
        server.stop();
    }

    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
