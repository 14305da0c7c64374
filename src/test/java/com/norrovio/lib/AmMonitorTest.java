/*
 * Runs AmMonitor end to end against a BackendServer under Robolectric. Before each test,
 * TestSupport.configure writes fresh meta-data settings and clears the singletons. Each test then
 * calls monitor methods, waits with TestSupport.drain, and inspects what the backend received and
 * what PreferencesGateway stored. The tests pin down when data is held back (no monitoring
 * agreement, no uuid, a rejected request) and when it goes out. They also pin down the batch
 * format and event order that BatchSync sends.
 */
package com.norrovio.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.db.InAppNotification;
import com.norrovio.db.InAppNotificationDao;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.PushHistoryRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AmMonitorTest {

    private Application context;
    private BackendServer backend;
    private PreferencesGateway preferences;
    private AmMonitor monitor;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        // configure reads backend.endpoint(), so the server must be started first, and initLibrary
        // must follow configure to see these settings.
        TestSupport.configure(context, backend);
        preferences = new PreferencesGateway(context);
        monitor = AmMonitor.initLibrary(context);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void initLibraryRefusesEachMissingRequiredSetting() throws Exception {
        // configure returns the live meta-data bundle, so removing one key leaves exactly that
        // setting missing for the next initLibrary; calling configure again each round puts the
        // other two back.
        for (String name : new String[]{"norrovio.endpoint", "norrovio.vendorId", "norrovio.applicationId"}) {
            TestSupport.configure(context, backend).remove(name);
            try {
                AmMonitor.initLibrary(context);
                fail(name);
            } catch (NotFoundRequiredPropertiesException expected) {
                // The exception message must name the missing key.
                assertTrue(expected.getMessage().contains(name));
            }
        }
    }

    @Test
    public void eventsReachTheBatchPathInOrderWithLaunchFirst() throws Exception {
        monitor.eventStarted("home", new AmProperties().addString("tab", "news"));
        monitor.eventEnded("home", new AmProperties());
        TestSupport.drain();
        // Without syncMonitoringAgreement(true), these events are dropped rather than queued.
        assertTrue("nothing recorded without the agreement", preferences.getQueuedEvents(BatchSync.EVENTS_QUEUE).isEmpty());

        monitor.syncMonitoringAgreement(true);
        monitor.eventStarted("home", new AmProperties().addString("tab", "news"));
        monitor.clicked("buy", new AmProperties());
        monitor.eventEnded("home", new AmProperties());
        monitor.eventStarted("cart", new AmProperties());
        sync();
        // The events sit in the queue, but no batch is sent while PreferencesGateway holds no
        // uuid.
        assertTrue("kept while there is no uuid", backend.received("/tracking/eventsBatch.json").isEmpty());

        TestSupport.register(context, backend);
        sync();
        List<String> batches = backend.received("/tracking/eventsBatch.json");
        assertEquals(1, batches.size());
        JSONObject batch = new JSONObject(batches.get(0));
        assertEquals("EVENTS_BATCH", batch.getString("requestType"));
        List<String> types = new ArrayList<>();
        for (int i = 0; i < batch.getJSONArray("events").length(); i++) {
            types.add(batch.getJSONArray("events").getJSONObject(i).getString("eventType"));
        }
        // The batch starts with LAUNCH, which none of these calls recorded; after it come the
        // queued events in call order.
        assertEquals("[LAUNCH, START, CLICKED, END, START]", types.toString());
        // Index 1 is the first START: it keeps its tab property and is expected with step 2 and
        // previousModuleId home.
        JSONObject start = batch.getJSONArray("events").getJSONObject(1);
        assertEquals("news", start.getJSONObject("params").getString("tab"));
        assertEquals(2, start.getInt("step"));
        assertEquals("home", start.getString("previousModuleId"));
        // A successful send empties the queue.
        assertTrue(preferences.getQueuedEvents(BatchSync.EVENTS_QUEUE).isEmpty());
    }

    @Test
    public void customEventIsSentAsCustomBatch() throws Exception {
        TestSupport.register(context, backend);
        monitor.syncMonitoringAgreement(true);
        monitor.eventCustom("purchase", new AmProperties().addNumber("amount", 12));
        sync();
        JSONObject batch = new JSONObject(backend.received("/tracking/eventsBatch.json").get(0));
        // eventCustom uses the same path but requestType CUSTOM_EVENTS_BATCH; the number 12 comes
        // back as the string "12".
        assertEquals("CUSTOM_EVENTS_BATCH", batch.getString("requestType"));
        JSONObject event = batch.getJSONArray("events").getJSONObject(0);
        assertEquals("purchase", event.getString("name"));
        assertEquals("12", event.getJSONObject("params").getString("amount"));
    }

    @Test
    public void emailAndPhoneAreMarkedStoredOnlyWhenAcceptedAndResentOtherwise() throws Exception {
        // Without a uuid, the email is only stored locally and is not marked as stored on the
        // server.
        monitor.syncEmail("a@example.com");
        TestSupport.drain();
        assertEquals("a@example.com", preferences.getEmail());
        assertFalse(preferences.isEmailStoredOnServer());

        preferences.setAmUuid("not-known-to-the-backend");
        monitor.syncEmail("a@example.com");
        TestSupport.drain();
        // An unknown uuid is rejected, so the flag stays false and the email remains to be sent
        // again.
        assertFalse("HTTP 400", preferences.isEmailStoredOnServer());

        TestSupport.register(context, backend);
        monitor.syncEmail("a@example.com");
        monitor.syncMsisdn("+100200");
        TestSupport.drain();
        assertTrue(preferences.isEmailStoredOnServer());
        assertTrue(preferences.isPhoneStoredOnServer());
        monitor.syncEmail("a@example.com");
        TestSupport.drain();
        // Four syncEmail calls give only two requests, the rejected one and the accepted one: once
        // the flag is set, repeating the same email is expected to send nothing.
        assertEquals(2, backend.received("/tracking/emailAddressSync.json").size());
        assertEquals("+100200", new JSONObject(backend.received("/tracking/msisdnSync.json").get(0)).getString("msisdn"));
    }

    @Test
    public void locationNeedsAgreementAndUuid() throws Exception {
        TestSupport.register(context, backend);
        monitor.sendLocation("52.1", "21.0");
        TestSupport.drain();
        // With a uuid but no agreement, the location is not sent at all.
        assertTrue(backend.received("/tracking/recordLocation.json").isEmpty());

        monitor.syncMonitoringAgreement(true);
        monitor.sendLocation("52.1", "21.0");
        TestSupport.drain();
        String query = backend.received("/tracking/recordLocation.json").get(0);
        // The position travels as lat and lon query parameters, so the recorded entry is a query
        // string.
        assertTrue(query, query.contains("lat=52.1") && query.contains("lon=21.0"));
    }

    @Test
    public void userPropertiesSendNewAndChangedOnesOnly() throws Exception {
        TestSupport.register(context, backend);
        monitor.syncMonitoringAgreement(true);
        monitor.sendUserProperties(new AmProperties().addString("plan", "gold").addBoolean("vip", true));
        TestSupport.drain();
        // Both properties are new, so both reach the backend; propertyRequests counts the single
        // and list paths together.
        assertTrue(backend.dump(), backend.dump().contains("gold") && backend.dump().contains("vip"));
        int requests = propertyRequests();

        monitor.sendUserProperties(new AmProperties().addString("plan", "gold"));
        TestSupport.drain();
        // A value equal to the stored one adds no request.
        assertEquals("unchanged", requests, propertyRequests());

        monitor.sendUserProperties(new AmProperties().addString("plan", "silver"));
        TestSupport.drain();
        List<String> single = backend.received("/tracking/setProperty.json");
        // A changed value goes out alone, as one setProperty request carrying the new value.
        assertEquals("silver", new JSONObject(single.get(single.size() - 1)).getString("value"));
        assertEquals(requests + 1, propertyRequests());
    }

    @Test
    public void agreementIsStoredAndSent() throws Exception {
        TestSupport.register(context, backend);
        monitor.syncMonitoringAgreement(true);
        TestSupport.drain();
        assertTrue(preferences.getMonitoringAgreement());
        assertTrue(backend.dump().contains("monitored=true"));
    }

    @Test
    public void pushHistoryGivesRecordsOrAnEmptyList() throws Exception {
        TestSupport.register(context, backend);
        // The call returns the backend's records directly on the test thread; the first one for a
        // registered uuid is titled Welcome.
        List<PushHistoryRecord> history = monitor.getPushHistory();
        assertEquals("Welcome", history.get(0).getTitle());

        preferences.setAmUuid("not-known-to-the-backend");
        // Both a rejected uuid and a stopped backend give an empty list rather than an exception.
        assertTrue(monitor.getPushHistory().isEmpty());
        backend.stop();
        assertTrue(monitor.getPushHistory().isEmpty());
    }

    @Test
    public void clearOldInAppsDeletesOnlyExpiredOnes() throws Exception {
        // Expiry dates come both in seconds and in milliseconds, one past and one future of each,
        // so the cleanup must handle both units; indices 2 and 3 are the future rows that must
        // survive.
        long nowSeconds = System.currentTimeMillis() / 1000;
        InAppNotificationDao dao = DatabaseProvider.getInstance(context).inAppNotificationDao();
        List<UUID> uids = new ArrayList<>();
        for (long expireDate : new long[]{nowSeconds - 60, (nowSeconds - 60) * 1000, nowSeconds + 600,
                (nowSeconds + 600) * 1000}) {
            InAppNotification inApp = new InAppNotification();
            inApp.setUid(UUID.randomUUID());
            uids.add(inApp.uid);
            inApp.setCreatedOn(String.valueOf(System.currentTimeMillis()));
            inApp.setExpireDate(expireDate);
            inApp.setBundle(new Bundle());
            // Database access is refused on the main thread, which is the test thread under
            // Robolectric, so each DAO call goes through offMain.
            offMain(() -> {
                dao.insertInApp(inApp);
                return null;
            });
        }
        AmMonitor.clearOldInApps(context);
        // clearOldInApps may return before its deletion ends, so this polls up to 100 times at 50
        // ms, about 5 seconds, until no expired row remains.
        for (int i = 0; i < 100 && offMain(dao::getAllExpired).size() > 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(offMain(dao::getAllExpired).isEmpty());
        assertNotNull(offMain(() -> dao.getById(uids.get(2))));
        assertNotNull(offMain(() -> dao.getById(uids.get(3))));
    }

    /**
     * Properties may be sent one at a time or as a list, so both paths count.
     */
    private int propertyRequests() {
        return backend.received("/tracking/setProperty.json").size()
                + backend.received("/tracking/setPropertyList.json").size();
    }

    /**
     * The first drain lets queued events be written before BatchSync runs; the second waits for
     * its send to finish.
     */
    private void sync() throws Exception {
        TestSupport.drain();
        new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
        TestSupport.drain();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        // Runs the call on a new thread and blocks until it ends; a failure comes back wrapped by
        // get.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
