/*
 * Lazily created, process-wide singleton that schedules a one-shot broadcast to
 * UserSyncActionIntent a configured number of seconds in the future. It skips scheduling when a
 * matching alarm is already pending, so repeated triggerSync calls do not push the alarm back.
 */
package com.norrovio.lib.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;

public class PeriodicSyncTrigger {

    /**
     * Request code for this alarm's PendingIntent, used both when scheduling and in the
     * isAlreadyScheduled check.
     */
    static final int SYNC_AFTER_END_ID = 3;

    private Context context;
    private AmAppConfig config;
    /**
     * Keeps the context of the first caller for the singleton's whole lifetime; contexts passed in
     * later calls are ignored.
     */
    private static PeriodicSyncTrigger instance;

    private PeriodicSyncTrigger(Context context) {
        this.config = new AmAppConfig(context);
        this.context = context;
    }

    public static PeriodicSyncTrigger getInstance(Context context) {
        if (instance == null) {
            synchronized (PeriodicSyncTrigger.class) {
                if (instance == null) {
                    instance = new PeriodicSyncTrigger(context);
                }
            }
        }
        return instance;
    }

    public void triggerSync() {
        // Errors while scheduling are logged and swallowed.
        if (!(AlarmTools.isAlreadyScheduled(context, SYNC_AFTER_END_ID, UserSyncActionIntent.class))) {
            try {
                scheduleSyncAfterEndEvent();
            } catch (Exception e) {
                Log.e("NorroVio", "Couldn't sync after event end", e);
            }
        }

    }


    private void scheduleSyncAfterEndEvent() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent eventCheckerIntent = new Intent(context, UserSyncActionIntent.class);
        eventCheckerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT updates a matching existing PendingIntent instead of creating a
        // second one.
        PendingIntent eventCheckerPI = PendingIntent.getBroadcast(context, SYNC_AFTER_END_ID, eventCheckerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // Converts seconds to milliseconds, so for example 30 becomes 30000.
        long delayMillis = config.getTimeBetweenEventsSync() * 1000;

        // An RTC alarm does not wake the device; if the device is asleep at the trigger time, it
        // fires at the next wake-up.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, eventCheckerPI);
    }
}
