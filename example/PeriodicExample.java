/*
 * Plays the part of Android's alarm delivery for the library's scheduled alarms. fire goes through
 * the alarms Robolectric's ShadowAlarmManager holds, fires the first one whose saved intent
 * targets the given receiver class, and then calls TestSupport.drain. run fires the periodic sync
 * alarm twice, printing the stored uuid and the number of uuid-mapping requests the backend got.
 * It then records consent plus a checkout start and end, fires the user sync alarm, and prints the
 * first backend dump line that starts with the uuid. A receiver with no scheduled alarm is skipped
 * silently, so its absence shows only in the printed output.
 */
package com.norrovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.AmProperties;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.periodic.PeriodicSyncIntent;
import com.norrovio.lib.periodic.UserSyncActionIntent;

import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Fires the alarms the library schedules, as Android does when they are due, and prints what they did.
 */
public final class PeriodicExample {

    public static void run(Context context, BackendServer backend) throws Exception {
        AmMonitor monitor = AmMonitor.initLibrary(context);
        PreferencesGateway prefs = new PreferencesGateway(context);
        fire(context, PeriodicSyncIntent.class);
        System.out.println("Periodic sync 1: uuid " + prefs.getAmUuid());
        // A second firing shows whether the uuid stays the same and whether the mapping request
        // count grows.
        fire(context, PeriodicSyncIntent.class);
        System.out.println("Periodic sync 2: uuid " + prefs.getAmUuid() + ", uuid mappings asked: "
                + backend.received("/tracking/uuidMapping.json").size());

        monitor.syncMonitoringAgreement(true);
        monitor.eventStarted("checkout", new AmProperties().addString("items", "3"));
        monitor.eventEnded("checkout", new AmProperties());
        // The end event schedules this sync (see AmAppConfig.getTimeBetweenEventsSync); if no such
        // alarm is scheduled, fire finds nothing to fire.
        fire(context, UserSyncActionIntent.class);
        String uuid = prefs.getAmUuid();
        // Only the first dump line beginning with the current uuid is printed; "nothing" when no
        // line matches.
        System.out.println("Sync after the end event, the backend holds: " + backend.dump().lines()
                .filter(line -> line.startsWith(uuid)).findFirst().orElse("nothing"));
    }

    private static void fire(Context context, Class<?> receiver) throws Exception {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched on the receiver's full class name, taken from the intent their
            // PendingIntent was made with.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(alarm);
                // Stopping at the first match means one call fires at most one alarm, even when
                // several target the same receiver.
                break;
            }
        }
        // drain runs whether or not an alarm was fired.
        TestSupport.drain();
    }
}
