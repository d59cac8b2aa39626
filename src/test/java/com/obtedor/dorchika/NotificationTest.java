/*
 * Delivers FCM messages to FCMService.onMessageReceived and reads what the shadowed
 * NotificationManager posted. The tests check the title and body text and the content intent,
 * which opens Home with the link, linktype and cityId extras. They also check the audience filter
 * by uid and uides, and a message carrying a notification part.
 */
package com.obtedor.dorchika;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obtedor.dorchika.Util.FCMService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NotificationTest extends ServerTestBase {

    /**
     * getAllNotifications returns everything posted so far in the test, so counts add up across
     * calls to send.
     */
    private static List<Notification> send(String uid, String uides) {
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("title", "تخفیف").addData("body", "امروز ارسال رایگان").addData("link", "12")
                .addData("linktype", "shop").addData("cityId", "5").addData("uid", uid).addData("uides", uides).build());
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aDataMessagePostsANotificationThatOpensHome() {
        // A message with uid "0" and empty uides is posted, and its title and body fill the
        // notification's title and text.
        Notification n = send("0", "").get(0);
        assertEquals("تخفیف امروز ارسال رایگان", n.extras.getString(Notification.EXTRA_TITLE) + " "
                + n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home.class.getName(), open.getComponent().getClassName());
        assertEquals("12 shop 5", open.getStringExtra("link") + " " + open.getStringExtra("linktype") + " "
                + open.getStringExtra("cityId"));
    }

    @Test
    public void onlyItsAudienceSeesIt() {
        login("2");
        // Logged in as 2: uid "1" alone is not shown, nor is uides "1,3"; "1,2,3" contains 2 and
        // posts, so the running counts read 0, 0, 1.
        assertEquals(0, send("1", "").size());
        assertEquals(0, send("1", "1,3").size());
        assertEquals(1, send("1", "1,2,3").size());
    }

    @Test
    public void aNotificationPartShowsItsBody() {
        Bundle message = new Bundle();
        // "gcm.n.e" set to "1" makes the bundle a message with a notification part, whose body
        // comes from "gcm.n.body".
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "سفارش شما ارسال شد");
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage(message));
        Notification n = shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("سفارش شما ارسال شد", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
