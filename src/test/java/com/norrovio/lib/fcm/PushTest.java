/*
 * Feeds hand-built RemoteMessages to the FCM listener service and checks what each push becomes. A
 * push can be ignored, dropped as expired, shown at once as a popup activity, stored in the
 * InAppNotification table, or posted as a system notification. A second test replays the stored
 * queue and finds the CLOSED callbacks in the events batch; a third follows the token through
 * registration. setUp clears the in-progress flag and all tables, so each test starts with an
 * empty queue.
 */
package com.norrovio.lib.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import backend.BackendServer;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norrovio.TestSupport;
import com.norrovio.lib.AmExtras;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.DatabaseProvider;
import com.norrovio.lib.R;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.push.AdvancedPushActionInApp;
import com.norrovio.lib.push.inapp.InAppStateChecker;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The popup definition sent as inAppJson with every push; its close button is visible so the
     * popup can be dismissed.
     */
    private static final String JSON = "{\"structure\":{\"format\":\"POPUP\",\"position\":\"CENTER\"},"
            + "\"content\":{\"closeButton\":{\"visible\":true},\"title\":\"Hi\"},\"buttonsOption\":[]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private AmMonitor monitor;
    private AmFirebaseListenerService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        TestSupport.configure(app, backend);
        monitor = AmMonitor.initLibrary(app);
        service = Robolectric.buildService(AmFirebaseListenerService.class).create().get();
        InAppStateChecker.setState(false);
        offMain(() -> { DatabaseProvider.getInstance(app).clearAllTables(); return null; });
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The expiry is written as given, so callers choose seconds or milliseconds; more holds
     * key/value pairs of even length that override the defaults, as sender does for x1.
     */
    private void push(String type, String pushId, Object expire, String... more) {
        Map<String, String> data = new HashMap<>(Map.of("sender", "norrovio", "type", type, "pushId", pushId,
                "cid", "c1", "mid", "m1", "title", "T " + pushId, "body", "B " + pushId, "inAppJson", JSON));
        if (expire != null) data.put("expireDate", String.valueOf(expire));
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        service.onMessageReceived(new RemoteMessage("fcm", data));
    }

    private static final ExecutorService BG = Executors.newSingleThreadExecutor(); // Room refuses the main thread

    private static <T> T offMain(Callable<T> call) throws Exception {
        return BG.submit(call).get(10, TimeUnit.SECONDS);
    }

    /**
     * Counts rows with raw SQL off the main thread, polling every 10 ms up to 500 times (about 5
     * s), since storing happens asynchronously.
     */
    private void awaitQueued(int count) throws Exception {
        for (int i = 0; i < 500; i++) {
            int n = offMain(() -> {
                try (Cursor c = DatabaseProvider.getInstance(app).query("SELECT COUNT(*) FROM InAppNotification", null)) {
                    c.moveToFirst();
                    return c.getInt(0);
                }
            });
            if (n == count) return;
            Thread.sleep(10);
        }
        fail("queue never held " + count);
    }

    /**
     * Each try drains executors and the main looper before looking for a started activity, as the
     * next popup may start only after background work.
     */
    private Intent nextShown(int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            TestSupport.drain();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void pushesAreIgnoredDroppedShownQueuedOrNotified() throws Exception {
        // A popup is shown at once only with a foreground activity present; the queue test pushes
        // without one, so its pushes get stored.
        Robolectric.buildActivity(Activity.class).setup();
        // x1 has a foreign sender and x2 an empty type; x3 and x4 expired seconds ago, in seconds
        // and in milliseconds. None of them may start an activity.
        push("A", "x1", null, "sender", "other");
        push("", "x2", null);
        long now = System.currentTimeMillis();
        push("A", "x3", now / 1000 - 5);
        push("A", "x4", now - 5000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a future expiry, an activity present and no in-app in progress, p1 is shown
        // immediately.
        push("A", "p1", now / 1000 + 3600);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AdvancedPushActionInApp.class.getName(), shown.getComponent().getClassName());
        assertEquals("p1", shown.getStringExtra("pushId"));

        // While an in-app is marked in progress, p2 is stored in the table instead of shown.
        InAppStateChecker.setState(true);
        push("A", "p2", now + 3600_000);
        assertNull(shadowOf(app).getNextStartedActivity());
        awaitQueued(1);

        // A type N push without expiry becomes a system notification with the push's title and
        // body.
        push("N", "p3", null);
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("T p3", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B p3", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap opens the app with the push's extras
        AmExtras extras = monitor.getAmExtras(shadowOf(n.contentIntent).getSavedIntent().getExtras());
        assertEquals("p3 T p3 m1", extras.getPushId() + " " + extras.getTitle() + " " + extras.getMessageId());
    }

    @Test
    public void queueIsShownOldestFirstAndCloseSendsCallback() throws Exception {
        // The registered uuid lets the close callbacks be sent later.
        TestSupport.register(app, backend);
        long expire = System.currentTimeMillis() / 1000 + 3600;
        push("A", "p1", expire);
        // The pause gives p2 a strictly later creation time, so the oldest-first order is
        // deterministic.
        Thread.sleep(5);
        push("A", "p2", expire);
        awaitQueued(2);
        // No activity exists yet, so both pushes are stored and nothing is shown.
        assertNull(shadowOf(app).getNextStartedActivity());

        Robolectric.buildActivity(Activity.class).setup();
        // Popups come one at a time: the next starts only after the previous one closes, and the
        // in-progress flag stays set while one is open.
        monitor.presentNotificationsFromQueue(app);
        for (String pushId : new String[]{"p1", "p2"}) {
            Intent shown = nextShown(500);
            assertEquals(pushId, shown.getStringExtra("pushId"));
            assertTrue(InAppStateChecker.isInProgress());
            var popup = Robolectric.buildActivity(AdvancedPushActionInApp.class, shown).setup();
            ((ViewGroup) popup.get().findViewById(R.id.mainLayout)).getChildAt(0).performClick();
            popup.pause().stop().destroy();
        }
        // After both pushes, nothing more starts, the flag is cleared and the table is empty.
        assertNull(nextShown(5));
        assertFalse(InAppStateChecker.isInProgress());
        awaitQueued(0);

        PreferencesGateway prefs = new PreferencesGateway(app);
        // Waits for two queued events, one per closed popup, before sending the batch.
        for (int i = 0; i < 500 && prefs.getQueuedEvents(BatchSync.EVENTS_QUEUE).size() < 2; i++) {
            Thread.sleep(10);
            TestSupport.drain();
        }
        new BatchSync(app).executeOnExecutor(AmExecutor.Wrapper.executor);
        TestSupport.drain();
        String batch = backend.received("/tracking/eventsBatch.json").toString();
        assertTrue(batch, batch.contains("\"pushId\":\"p1\"") && batch.contains("\"pushId\":\"p2\""));
        // Each pushId is expected with a CLOSED PUSH_CALLBACK carrying the shared mid m1.
        assertTrue(batch, batch.contains("CLOSED") && batch.contains("PUSH_CALLBACK") && batch.contains("\"mid\":\"m1\""));
    }

    @Test
    public void tokenIsSentOnceUuidExists() throws Exception {
        PreferencesGateway prefs = new PreferencesGateway(app);
        String regPath = "/tracking/regIdSync.json";
        // Without a uuid, the token is kept locally but not sent.
        service.onNewToken("t1");
        TestSupport.drain();
        assertEquals("t1", monitor.getFCMToken());
        assertTrue(backend.received(regPath).isEmpty());

        prefs.setAmUuid("unknown");
        service.onNewToken("t1");
        TestSupport.drain();
        // An unknown uuid still causes a send, but the rejection leaves the stored-on-server flag
        // false.
        assertEquals(1, backend.received(regPath).size());
        assertFalse(prefs.isRegIdStoredOnServer());

        String uuid = TestSupport.register(app, backend);
        // resolveRegistrationToken takes the token from FirebaseMessaging, replacing t1, and sends
        // it with the registered uuid as the second request.
        monitor.resolveRegistrationToken();
        TestSupport.drain();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, monitor.getFCMToken());
        assertTrue(prefs.isRegIdStoredOnServer());
        String sent = backend.received(regPath).get(1);
        assertTrue(sent, sent.contains(token) && sent.contains(uuid));

        // An empty token is ignored: the stored token and the request count stay unchanged.
        service.onNewToken("");
        TestSupport.drain();
        assertEquals(token, monitor.getFCMToken());
        assertEquals(2, backend.received(regPath).size());
    }
}
