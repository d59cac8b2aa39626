package com.obtedor.dorchika;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.ShopServer;
import z6.ApiConfig;

// Each test runs the app against a fresh server stand-in on a free port of this machine.
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0, null);
        ApiConfig.baseUrl = server.baseUrl();
        ApiConfig.uid = "0";
    }

    // Lets the requests that the test left running end against its own server first.
    @After
    public void stopServer() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // Logs user uid in, as the login screen does.
    protected static void login(String uid) {
        context().getSharedPreferences("settings", 0).edit().putString("uid", uid).commit();
        ApiConfig.uid = uid;
    }

    // Lets the main looper and the background requests run until the condition holds.
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The next screen the activity starts, once it has started one.
    protected static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    // Until no dialog that the screens showed is up any more.
    protected static void waitForNoDialog() {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The list's rows as laid out now.
    protected static int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildCount();
    }

    // The texts of a view and everything in it, joined.
    protected static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
