/*
 * Turns each incoming Firebase Cloud Messaging push into a local notification through
 * NotificationHelper. onMessageReceived reads its fields from the notification payload when one is
 * present, and otherwise from the data map. It then hands them to showNotification, which fills
 * the helper and calls show with Home as the target class.
 */
package com.obtedor.dorchika.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtedor.dorchika.Home;

import notifications.NotificationHelper;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msgBody = "";
        String msgIcon = "";
        String msgLink = "";
        String msgLinktype = "";
        String msgUID = "";
        String msgEX = "";
        // A notification payload supplies only the body and a fixed uid of "0". The icon, link,
        // linktype and extra value stay empty strings.
        if (remoteMessage.getNotification() != null) {
            msgBody = remoteMessage.getNotification().getBody();
            msgUID ="0";
        } else{
            msgBody = remoteMessage.getData().get("body");
            msgIcon = remoteMessage.getData().get("icon");
            msgLink = remoteMessage.getData().get("link");
            msgLinktype = remoteMessage.getData().get("linktype");
            msgUID = remoteMessage.getData().get("uid");
            // Any of these data keys that is absent yields null.
            msgEX   = remoteMessage.getData().get("uides");
        }
        showNotification(msgBody,remoteMessage,msgIcon,msgLink,msgLinktype,msgUID,msgEX);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    private void showNotification(String body, RemoteMessage remoteMessage, String icon, String link, String linktype,String uid,String uides) {
        NotificationHelper helper = new NotificationHelper(FCMService.this);
        helper.uid = uid;
        // The extra value is copied only when it is longer than two characters, so null, empty or
        // short values leave the helper's field unset.
        if (uides!=null && uides.length()>2) {
            helper.uides = uides;
        }
        // The title comes from the same payload as the body, while cityId is always read from the
        // data map.
        helper.show(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle()
                : remoteMessage.getData().get("title"), body, icon, link, linktype,Home.class, remoteMessage.getData().get("cityId"));
    }
}
