/*
 * Tests the alarm-driven parts of the library under Robolectric. This covers scheduling by
 * initLibrary and end events, the periodic sync receiver that registers a uuid, maps duplicates
 * and sends events, the GPS receiver, and AfterStartTask's resend of pending contact data.
 * configure's settings bundle stays live, so keys put into settings change what code reads
 * afterwards. tearDown drains before stopping the backend, so no background request meets a
 * stopped server.
 */
package com.norrovio.lib.periodic;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.net.*;
import android.os.Bundle;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.*;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.model.UserProperties;
import com.norrovio.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.locks.Lock;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class PeriodicTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final BackendServer backend = BackendServer.start(0);
    private final PreferencesGateway prefs = new PreferencesGateway(context);
    private Bundle settings;

    @Before
    public void setUp() throws Exception {
        settings = TestSupport.configure(context, backend);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.drain();
        backend.stop();
    }

    /**
     * Keeps only the alarms whose PendingIntent targets the given receiver class, read from the
     * shadow's saved intent.
     */
    private List<ScheduledAlarm> alarms(Class<?> receiver) {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().filter(a ->
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())).toList();
    }

    @Test
    public void initLibraryAndEndEventsScheduleEachAlarmOnce() throws Exception {
        // With a GPS interval set and monitoring on, initLibrary is expected to schedule the GPS
        // alarm as well.
        settings.putInt("norrovio.gpsIntervalMinutes", 5);
        TestSupport.register(context, backend);
        prefs.setMonitoring(true);
        // initLibrary runs twice to show that a second call adds no duplicate alarm.
        AmMonitor.initLibrary(context);
        AmMonitor monitor = AmMonitor.initLibrary(context);
        assertEquals(1, alarms(PeriodicSyncIntent.class).size());
        assertEquals(1, alarms(PeriodicGpsSyncIntent.class).size());
        // Two end events share one pending sync alarm; firing it sends both END events in one
        // request.
        monitor.eventEnded("home", new AmProperties());
        monitor.eventEnded("cart", new AmProperties());
        List<ScheduledAlarm> sync = alarms(UserSyncActionIntent.class);
        assertEquals(1, sync.size());
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(sync.get(0));
        TestSupport.drain();
        assertTrue(backend.dump().contains("events=[\"END\", \"END\"]"));
        // fired: the next end event schedules again
        int id = PeriodicSyncTrigger.SYNC_AFTER_END_ID;
        assertFalse(AlarmTools.isAlreadyScheduled(context, id, UserSyncActionIntent.class));
        monitor.eventEnded("home", new AmProperties());
        assertTrue(AlarmTools.isAlreadyScheduled(context, id, UserSyncActionIntent.class));
    }

    private void periodicSync() throws Exception {
        new PeriodicSyncIntent().onReceive(context, new Intent());
        TestSupport.drain();
    }

    @Test
    public void periodicSyncRegistersThenMapsTheUuidAndSendsEvents() throws Exception {
        // No uuid is stored yet, so the first periodic sync registers one.
        periodicSync();
        String first = prefs.getAmUuid();
        // a second uuid with the same email maps to the first
        String second = TestSupport.register(context, backend);
        for (String uuid : List.of(first, second)) {
            // Posted straight through AmNetUtils.postJson, outside the monitor, so only the
            // backend knows the shared email.
            AmNetUtils.postJson(new JsonRequest(backend.endpoint() + "/tracking/emailAddressSync.json",
                    "{\"uuid\":\"" + uuid + "\",\"email\":\"a@b.c\"}"));
        }
        prefs.setMonitoring(true);
        AmMonitor.initLibrary(context).eventEnded("home", new AmProperties());
        TestSupport.drain();
        periodicSync();
        // register stored second, yet after the sync the stored uuid is first again and the
        // mapping request named second; events then go out under first.
        assertEquals(List.of("uuid=" + second), backend.received("/tracking/uuidMapping.json"));
        assertEquals(first, prefs.getAmUuid());
        assertTrue(backend.dump().startsWith(first) && backend.dump().contains("events=[\"END\"]"));
    }

    @Test
    public void periodicSyncDuringARunningOneDoesNothing() throws Exception {
        // Another thread takes the receiver's static lock, so the receiver finds it held; since no
        // uuid appears, the sync was skipped rather than waited for.
        Field field = PeriodicSyncIntent.class.getDeclaredField("lock");
        field.setAccessible(true);
        Lock lock = (Lock) field.get(null);
        ExecutorService holder = Executors.newSingleThreadExecutor();
        // Locking and unlocking both run on the same holder thread.
        holder.submit(lock::lock).get();
        periodicSync();
        holder.submit(lock::unlock).get();
        holder.shutdown();
        assertNull(prefs.getAmUuid());
    }

    /**
     * Registers only when no uuid is stored, grants the given permissions and sets a last known
     * network location at the given latitude and longitude 21.5. It then fires the GPS receiver
     * and returns every recordLocation request so far, counted across calls.
     */
    private List<String> gpsSync(double lat, String... permissions) throws Exception {
        if (prefs.uuidEmpty()) {
            TestSupport.register(context, backend);
        }
        prefs.setMonitoring(true);
        shadowOf(context).grantPermissions(permissions);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(21.5);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(location.getProvider(), location);
        new PeriodicGpsSyncIntent().onReceive(context, new Intent());
        TestSupport.drain();
        return backend.received("/tracking/recordLocation.json");
    }

    @Test
    public void gpsAlarmSendsTheLastKnownPositionWithPermissionsAndInForeground() throws Exception {
        // Without permission nothing is sent; with coarse location the position goes out as
        // lat=52.25&lon=21.5.
        assertEquals(0, gpsSync(1).size());
        assertTrue(gpsSync(52.25, ACCESS_COARSE_LOCATION).get(0).contains("lat=52.25&lon=21.5"));
        // With no running processes the app counts as background, so while foreground-only applies
        // nothing new is sent and the count stays 1.
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of());
        assertEquals(1, gpsSync(2).size());
        // Switching gpsForegroundOnly off in the live settings lets the background send through;
        // latitude 3 appears as 3.0.
        settings.putBoolean("norrovio.gpsForegroundOnly", false);
        assertTrue(gpsSync(3).get(1).contains("lat=3.0"));
    }

    /**
     * Runs AfterStartTask once and sums the email, phone and single-property requests so far,
     * counted across calls.
     */
    private int sentAfterStart() throws Exception {
        new AfterStartTask(context, new AmAppConfig(context)).processTask();
        TestSupport.drain();
        return Stream.of("emailAddressSync", "msisdnSync", "setProperty")
                .mapToInt(path -> backend.received("/tracking/" + path + ".json").size()).sum();
    }

    @Test
    public void afterStartSendsPendingDataOnlyOnlineWithAUuid() throws Exception {
        prefs.setEmail("a@b.c");
        prefs.setPhone("500600700");
        new UserPropertiesContact(context).persist(new UserProperties("age", "30", "NUMBER"));
        // Without a uuid, nothing pending is sent.
        assertEquals(0, sentAfterStart());
        TestSupport.register(context, backend);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Shadows no active network to simulate being offline, then restores the saved info.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, sentAfterStart());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online with a uuid, the email, the phone and the stored age property each go out once:
        // three requests.
        assertEquals(3, sentAfterStart());
        assertTrue(backend.dump().contains("email=a@b.c msisdn=500600700 monitored=null properties=[{\"name\":\"age\""));
    }
}
