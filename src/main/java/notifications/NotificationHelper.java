/*
 * Compares the target fields uid and uides, which the caller sets before show, with the stored
 * user id, then posts a notification whose tap starts the target activity with the link, linktype
 * and cityId extras.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.obtedor.dorchika.R;

import java.util.Arrays;

import x6.AppHelper;

// Posts a pushed message as a notification that opens a screen, when it is meant for this user:
// uid "0" (everyone), the user's own id, or a list of ids (uides) that holds it.
public class NotificationHelper {

    public String uid;
    public String uides;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void show(String title, String body, String icon, String link, String linktype, Class<?> target, String cityId) {
        String userId = AppHelper.getUserId(context);
        // The message is dropped unless uid is "0", uid equals the user id, or the comma-split
        // uides contains the id exactly: with uid "5", uides "3,12" and user 12, it shows. Items
        // are not trimmed, so " 12" would not match.
        if (!"0".equals(uid) && !userId.equals(uid)
                && (uides == null || !Arrays.asList(uides.split(",")).contains(userId))) {
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("link", link);
        intent.putExtra("linktype", linktype);
        intent.putExtra("cityId", cityId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code comes from the current time, so each notification normally gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
        PendingIntent open = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("messages", context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A time-based id posts each message separately instead of replacing the last one.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(context, "messages")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
