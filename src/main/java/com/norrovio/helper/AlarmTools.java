package com.norrovio.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Finds the broadcast PendingIntents the library's alarms use. They are all made with FLAG_MUTABLE:
 * Android matches a PendingIntent on its mutability, request code and Intent.filterEquals (which
 * ignores the Intent's flags and extras).
 */
public class AlarmTools {

    public static boolean isAlreadyScheduled(Context context, int requestCode, Class<?> receiverClass) {
        return find(context, requestCode, receiverClass) != null;
    }

    /** Drops the PendingIntent (and any alarm with it), so the next check schedules again. */
    public static void cancel(Context context, int requestCode, Class<?> receiverClass) {
        PendingIntent pendingIntent = find(context, requestCode, receiverClass);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }

    private static PendingIntent find(Context context, int requestCode, Class<?> receiverClass) {
        return PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiverClass),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }
}
