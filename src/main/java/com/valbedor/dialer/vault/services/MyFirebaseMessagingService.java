/*
 * Shows a notification for incoming Firebase data messages that carry both a title and a message
 * key, and ignores all other messages. Tapping the notification opens the dialer activity, and the
 * notification is removed once it is tapped.
 */
package com.valbedor.dialer.vault.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valbedor.dialer.vault.R;
import com.valbedor.dialer.vault.activity.DialerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param parameters FCM message parameters.
     */

    private void sendNotification(final Map<String, String> parameters) {

        // onMessageReceived checks that both keys are present before calling here; the message is
        // used as the content text, the title as both title and ticker.
        String pushMessage = parameters.get("DialerVaultMessage");
        String pushTitle = parameters.get("DialerVaultTitle");

        Intent intent = new Intent(this, DialerActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an open dialer activity is brought forward and reused
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, which is updated in place rather than duplicated.
        PendingIntent pendingIntent =
        PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The same id names the channel created below, so the builder and the channel refer to
        // each other.
        String channelId = "DialerVault";

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContentTitle(pushTitle);
        notificationBuilder.setTicker(pushTitle);
        notificationBuilder.setContentText(pushMessage);
        notificationBuilder.setContentIntent(pendingIntent);

        // Big text style lets a long message expand past the single line of content text.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(pushMessage);
        notificationBuilder.setStyle(style);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.pink));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification);
        notificationBuilder.setLargeIcon(largeIcon);
        notificationBuilder.setAutoCancel(true);
        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; there the channel must exist before
        // notify, and recreating it with the same id is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelId,
            NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // On Android O and later the channel's settings govern sound and vibration rather than
        // these defaults.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (notificationManager != null) {
            // A fixed id of 0 makes each new message replace the previous notification instead of
            // adding another.
            notificationManager.notify(/*notification id*/ 0, notification);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages lacking either key produce no notification.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("DialerVaultTitle") &&
            remoteMessage.getData().containsKey("DialerVaultMessage")) {
            sendNotification(remoteMessage.getData());
        }
    }
}
