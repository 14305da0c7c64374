package com.norrovio.lib.periodic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.AmExecutor;

/**
 * Starts the periodic work: the repeating sync and GPS alarms, and the tasks due after start.
 */
public class PeriodicTasksExecutor {

    /** Request codes of the alarms' PendingIntents (PeriodicSyncTrigger uses 3). */
    static final int PERIODIC_SYNC_ID = 1;
    static final int PERIODIC_GPS_SYNC_ID = 2;

    private static final PeriodicTasksExecutor instance = new PeriodicTasksExecutor();

    public static PeriodicTasksExecutor getInstance() {
        return instance;
    }

    public void executePeriodicTasks(Context context, AmAppConfig config) {
        schedule(context, PERIODIC_SYNC_ID, PeriodicSyncIntent.class, config.getSyncIntervalMillis());
        if (config.isGpsEnabled()) {
            schedule(context, PERIODIC_GPS_SYNC_ID, PeriodicGpsSyncIntent.class, config.getGpsIntervalMillis());
        }
        AmExecutor.Wrapper.executor.execute(() -> {
            new AfterStartTask(context, config).processTask();
            new ConsentDataSyncTask(context, config).processTask();
        });
    }

    /** An alarm already scheduled is kept, so each initLibrary call does not push it further out. */
    private static void schedule(Context context, int requestCode, Class<?> receiver, long intervalMillis) {
        if (AlarmTools.isAlreadyScheduled(context, requestCode, receiver)) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode,
                new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis,
                intervalMillis, pendingIntent);
    }
}
