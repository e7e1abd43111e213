/*
 * Turns each incoming Firebase message that carries a notification part into a system
 * notification, and tapping it opens InfoActivity. onMessageReceived drops data-only messages
 * before calling showNotification. showNotification builds the notification from the sender and
 * the body and posts it under the fixed id 0, so a newer message replaces the one already shown.
 */
package app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.activity.InfoActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalmetor.gomipoi.R;

/**
 * Firebase 訊息接收後使用，用來推播訊息
 */
public class GBMessagingService extends FirebaseMessagingService {

    private void showNotification(RemoteMessage message) {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be fired once, and
        // CLEAR_TOP reuses an InfoActivity already on the back stack.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Below Lollipop the app icon is used, and on Lollipop and later the separate
        // notification_icon drawable is used.
        int icon = R.drawable.icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.notification_icon;
        }

        // The title is the message's getFrom() value. getNotification() is not null here because
        // onMessageReceived checks it before calling this method.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(message.getFrom())
                        .setContentText(message.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // A data-only message has no notification part to show.
        if (message.getNotification() != null) {
            this.showNotification(message);
        }
    }
}
