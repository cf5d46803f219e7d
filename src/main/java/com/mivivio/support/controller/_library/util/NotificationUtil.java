/*
 * Posts system notifications for a Notification model or for a caller-supplied intent, and cancels
 * them. createNotification attaches open and dismiss PendingIntents to NotificationActivity and
 * hides the framework's right_icon view in the built layouts. It then makes sure the channel
 * exists on Android 8 and later, posts, and sends the app's NOTIFICATION broadcast. The model's
 * type, not its id, is the posted notification id, so a newer notification of one type replaces
 * the older one, and cancelling needs a model of the same type.
 */
package com.mivivio.support.controller._library.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivivio.support.R;
import com.mivivio.support.controller.content.notification.NotificationActivity;
import com.mivivio.support.model.Notification;

public class NotificationUtil {

    public static void createNotification(Context context, Notification systemNotification) {
        // The same channel id is used for the builder and for the channel created below; on
        // Android 8 and later a notification posted to a channel that does not exist is not shown.
        String channelCode = context.getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelCode)
                .setContentTitle(systemNotification.getMessage())
                .setContentText(systemNotification.getContent())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher3))
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(ContextCompat.getColor(context, R.color.red_dark))
                .setLights(ContextCompat.getColor(context, R.color.red_dark), 300, 500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
        ;

        Intent openIntent = new Intent(context, NotificationActivity.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras carry the model id and a status, "open" here and "close" for the dismiss intent;
        // a null id fails at intValue below.
        openIntent.putExtra("id", systemNotification.getId());
        openIntent.putExtra("status", "open");
        // Request codes 2 * id and 2 * id + 1 keep the open and close PendingIntents of each
        // notification distinct, so each one opens its own row. Android 12 and later require
        // FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, systemNotification.getId().intValue() * 2, openIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notifBuilder.setContentIntent(pendingIntentOpen);

        Intent closeIntent = new Intent(context, NotificationActivity.class);
        closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        closeIntent.putExtra("id", systemNotification.getId());
        closeIntent.putExtra("status", "close");
        PendingIntent pendingIntentClose = PendingIntent.getActivity(context, systemNotification.getId().intValue() * 2 + 1, closeIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The delete intent fires when the user dismisses the notification, launching
        // NotificationActivity with status close.
        notifBuilder.setDeleteIntent(pendingIntentClose);

        // Posting under the type means notifications that share a type overwrite one another
        // instead of stacking.
        int notificationId = systemNotification.getType();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        android.app.Notification notification = notifBuilder.build();
        // Looks up the framework's right_icon view id by name; 0 means this platform has none and
        // the layouts are left alone.
        int id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        if (id != 0) {
            // Any of these layouts can be null depending on the builder and platform version, so
            // each is checked separately.
            if (notification.contentView != null) {
                notification.contentView.setViewVisibility(id, View.INVISIBLE);
            }

            if (notification.headsUpContentView != null) {
                notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
            }

            if (notification.bigContentView != null) {
                notification.bigContentView.setViewVisibility(id, View.INVISIBLE);
            }
        }

        // Channels exist only from Android 8; creating an existing channel again keeps the user's
        // settings for it, so this can run on every post.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelCode, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId, notification);

        // Tells receivers registered for this action that a notification was posted.
        context.sendBroadcast(new Intent().setAction("com.mivivio.support.NOTIFICATION"));
    }

    /**
     * Shows a notification that opens the caller's intent; unlike createNotification it sets no
     * color, lights or delete intent, and it reports any failure to Crashlytics instead of
     * throwing.
     */
    public static void createCustomNotification(Context context, String title, String content, Intent intent) {
        String channelCode = context.getString(R.string.default_notification_channel_id);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelCode)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher3))
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
        ;

        // Request code 0 is the same on every call, so intents that compare equal share one
        // PendingIntent.
        PendingIntent pendingIntentOpen = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notifBuilder.setContentIntent(pendingIntentOpen);

        // A fixed id means each custom notification replaces the previous one.
        int notificationId = 1002;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            android.app.Notification notification = notifBuilder.build();
            int id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (id != 0) {
                if (notification.contentView != null) {
                    notification.contentView.setViewVisibility(id, View.INVISIBLE);
                }

                if (notification.headsUpContentView != null) {
                    notification.headsUpContentView.setViewVisibility(id, View.INVISIBLE);
                }

                if (notification.bigContentView != null) {
                    notification.bigContentView.setViewVisibility(id, View.INVISIBLE);
                }
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelCode, context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify(notificationId, notification);

            context.sendBroadcast(new Intent().setAction("com.mivivio.support.NOTIFICATION"));
        } catch (Exception ex) {
            // Errors while building or posting are recorded, not rethrown, and the broadcast is
            // skipped when one occurs.
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static void cancelNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null model is ignored; otherwise the notification posted under its type is removed.
        if (notification != null) {
            notificationManager.cancel(notification.getType());
        }
    }

}
