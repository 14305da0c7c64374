/*
 * Takes a push's extras and, by type, either passes them to InAppHandler or builds a system
 * notification from their title and body. The notification carries the same extras on a tap intent
 * that opens the app's launch activity.
 */
package com.norrovio.lib.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.norrovio.lib.helper.AppIcons;
import com.norrovio.lib.periodic.InAppHandler;

import java.util.concurrent.atomic.AtomicInteger;

/** Acts on a Norrovio push: type "A" shows the in-app popup, any other type posts a notification. */
public class PushActionExecutor {

    static final String INAPP_TYPE = "A";
    static final String CHANNEL_ID = "norrovio_push";
    /**
     * Provides ids for pushes that have no pushId. It is static, so ids stay distinct across
     * instances within the process.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    private final Bundle extras;
    private final Context context;

    public PushActionExecutor(Bundle extras, Context context) {
        this.extras = extras;
        this.context = context;
    }

    public void chooseAction(String type) {
        if (INAPP_TYPE.equals(type)) {
            InAppHandler.showInApp(context, extras);
        } else {
            showNotification();
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating one that already exists does not add a
            // second channel, so this runs for every notification.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String pushId = extras.getString("pushId");
        // The same pushId always gives the same id, so a repeated push replaces its earlier
        // notification instead of adding another.
        int id = pushId != null ? pushId.hashCode() : counter.incrementAndGet();

        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            // Without a launch activity, the intent only names the app's package.
            open = new Intent().setPackage(context.getPackageName());
        }
        open.putExtras(extras);
        // The notification id also serves as the request code, so pushes with different ids get
        // separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent
        // that matches.
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        AppIcons icons = new AppIcons(context);
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icons.getSmallIconId())
                .setLargeIcon(icons.getLargeIconBitmap())
                .setContentTitle(extras.getString("title"))
                .setContentText(extras.getString("body"))
                .setAutoCancel(true)
                .setContentIntent(tap);
        manager.notify(id, builder.build());
    }
}
