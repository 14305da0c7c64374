package com.norrovio.lib.periodic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.AmProperties;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PeriodicTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final BackendServer backend = BackendServer.start(0);
    private final PreferencesGateway preferences = new PreferencesGateway(context);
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

    private List<ScheduledAlarm> alarms(Class<?> receiver) {
        return shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName()
                        .equals(receiver.getName())).collect(Collectors.toList());
    }

    @Test
    public void initLibrarySchedulesTheRepeatingAlarmsOnce() throws Exception {
        settings.putInt("norrovio.gpsIntervalMinutes", 5);
        AmMonitor.initLibrary(context);
        AmMonitor.initLibrary(context);
        assertEquals(1, alarms(PeriodicSyncIntent.class).size());
        assertEquals(1, alarms(PeriodicGpsSyncIntent.class).size());
    }

    @Test
    public void endEventsScheduleOneSyncThatSendsThem() throws Exception {
        TestSupport.register(context, backend);
        AmMonitor monitor = AmMonitor.initLibrary(context);
        monitor.eventEnded("home", new AmProperties());
        monitor.eventEnded("cart", new AmProperties());
        List<ScheduledAlarm> sync = alarms(UserSyncActionIntent.class);
        assertEquals(1, sync.size());
        TestSupport.drain();
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(sync.get(0));
        TestSupport.drain();
        assertTrue(backend.dump(), backend.dump().contains("events=[\"END\", \"END\"]"));
        // once fired, the next end event schedules a new sync
        assertFalse(AlarmTools.isAlreadyScheduled(context, PeriodicSyncTrigger.SYNC_AFTER_END_ID, UserSyncActionIntent.class));
        monitor.eventEnded("home", new AmProperties());
        assertTrue(AlarmTools.isAlreadyScheduled(context, PeriodicSyncTrigger.SYNC_AFTER_END_ID, UserSyncActionIntent.class));
    }

    private void periodicSync() throws Exception {
        new PeriodicSyncIntent().onReceive(context, new Intent());
        TestSupport.drain();
    }

    private void syncEmail(String uuid) throws Exception {
        AmNetUtils.postJson(new JsonRequest(backend.endpoint() + "/tracking/emailAddressSync.json",
                "{\"uuid\":\"" + uuid + "\",\"email\":\"a@b.c\"}"));
    }

    @Test
    public void periodicSyncRegistersThenMapsTheUuidAndSendsEvents() throws Exception {
        periodicSync();
        String first = preferences.getAmUuid();
        assertTrue(backend.dump().startsWith(first + ": app=app1 vendor=vendor1"));
        syncEmail(first);
        // the same person on a second registration: the backend maps it to the first uuid
        String second = TestSupport.register(context, backend);
        syncEmail(second);
        AmMonitor.initLibrary(context).eventEnded("home", new AmProperties());
        TestSupport.drain();
        periodicSync();
        assertEquals(List.of("uuid=" + second), backend.received("/tracking/uuidMapping.json"));
        assertEquals(first, preferences.getAmUuid());
        assertTrue(backend.dump(), backend.dump().startsWith(first) && backend.dump().contains("events=[\"END\"]"));
    }

    @Test
    public void periodicSyncDuringARunningOneDoesNothing() throws Exception {
        Field field = PeriodicSyncIntent.class.getDeclaredField("lock");
        field.setAccessible(true);
        ReentrantLock lock = (ReentrantLock) field.get(null);
        ExecutorService running = Executors.newSingleThreadExecutor();
        running.submit(lock::lock).get();
        periodicSync();
        running.submit(lock::unlock).get();
        running.shutdown();
        assertNull(preferences.getAmUuid());
        assertTrue(backend.received("/tracking/register.json").isEmpty());
    }

    private String gpsSync(double lat) throws Exception {
        if (preferences.uuidEmpty()) {
            TestSupport.register(context, backend);
        }
        preferences.setMonitoring(true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(21.5);
        shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        new PeriodicGpsSyncIntent().onReceive(context, new Intent());
        TestSupport.drain();
        return backend.dump();
    }

    @Test
    public void gpsAlarmSendsTheLastKnownPosition() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(gpsSync(52.25).contains("locations=[52.25,21.5]"));
    }

    @Test
    public void gpsAlarmSendsNothingWithoutPermissionOrInBackground() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(gpsSync(1).contains("locations=[]"));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(List.of());
        assertTrue(gpsSync(2).contains("locations=[]"));
        settings.putBoolean("norrovio.gpsForegroundOnly", false);
        assertTrue(gpsSync(3).contains("locations=[3.0,21.5]"));
    }

    private int sentAfterStart() throws Exception {
        new AfterStartTask(context, new AmAppConfig(context)).processTask();
        TestSupport.drain();
        int sent = 0;
        for (String path : List.of("emailAddressSync", "msisdnSync", "setProperty", "setPropertyList")) {
            sent += backend.received("/tracking/" + path + ".json").size();
        }
        return sent;
    }

    @Test
    public void afterStartSendsPendingDataOnlyOnlineWithAUuid() throws Exception {
        preferences.setEmail("a@b.c");
        preferences.setPhone("500600700");
        new UserPropertiesContact(context).persist(new UserProperties("age", "30", "NUMBER"));
        assertEquals(0, sentAfterStart());
        TestSupport.register(context, backend);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, sentAfterStart());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals(3, sentAfterStart());
        assertTrue(backend.dump(), backend.dump().contains("email=a@b.c msisdn=500600700 monitored=null properties=[age=\"30\"]"));
        assertTrue(preferences.isEmailStoredOnServer() && preferences.isPhoneStoredOnServer());
    }
}
