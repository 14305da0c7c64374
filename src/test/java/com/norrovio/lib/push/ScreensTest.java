/*
 * Robolectric tests that open the in-app message and consent form activities from intents and
 * check the consent revoker and the consent sync task, all against a BackendServer started on a
 * free port before each test and stopped after it. TestSupport.configure points the library at
 * that server, and TestSupport.register is called only in tests that need a known contact. Each
 * step that starts background work is followed by TestSupport.drain before its results are
 * asserted. The helpers at the end build activities, capture the next started intent and read
 * stored default consents.
 */
package com.norrovio.lib.push;

import static org.junit.Assert.*;
import static com.norrovio.example.ScreensExample.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.*;
import android.widget.*;

import backend.BackendServer;

import com.norrovio.TestSupport;
import com.norrovio.lib.*;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.consent.*;
import com.norrovio.lib.periodic.ConsentDataSyncTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CountDownLatch;

/** In-app screen, consent form, consent revoke and consent sync. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Single quotes are turned into double quotes by inApp, and %s is filled by String.replace,
     * because String.format would also read the % in '20% off' as a specifier.
     */
    private static final String IN_APP = "{'structure':{'button':'VERTICAL'},'content':{'closeButton':{'visible':true},"
            + "'title':'Sale','description':'20% off','pictureLink':'%s'},'buttonsOption':[{'id':'b1','text':'Open',"
            + "'action':'OPEN_URL','link':'http://example.com'}]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesGateway prefs = new PreferencesGateway(app);
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        TestSupport.configure(app, backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void inAppShowsContentAndCloses() {
        // With an empty picture link, the background is visible at once.
        Activity a = inApp(IN_APP.replace("%s", ""));
        // The close button's "X" comes first, then title, description and the one option.
        assertEquals(List.of("X", "Sale", "20% off", "Open"), texts(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.constraintBackground).getVisibility());
        click(a, "X");
        assertTrue(a.isFinishing());
        // JSON with no structure, or with a structure but no content, finishes the activity
        // straight away.
        assertTrue(inApp("{}").isFinishing());
        assertTrue(inApp("{'structure':{}}").isFinishing());
    }

    @Test
    public void inAppOptionOpensLinkAndPictureShowsContainer() throws Exception {
        // The latch holds back the image reply, so the frame can be seen still INVISIBLE while the
        // picture loads.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", ex -> {
            try { release.await(); } catch (InterruptedException e) { throw new IOException(e); }
            // Fixed image bytes served for any path.
            byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        Activity a = inApp(IN_APP.replace("%s", "http://127.0.0.1:" + images.getAddress().getPort() + "/p.png"));
        View frame = a.findViewById(R.id.constraintBackground);
        assertEquals(View.INVISIBLE, frame.getVisibility());
        release.countDown();
        // Drain only after the latch is released, otherwise the load could never complete.
        TestSupport.drain();
        images.stop(0);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The loaded picture is inserted at index 1 of mainLayout.
        assertTrue(((LinearLayout) a.findViewById(R.id.mainLayout)).getChildAt(1) instanceof ImageView);
        click(a, "Open");
        // OPEN_URL starts an activity whose data is the option's link, then finishes this one.
        assertEquals("http://example.com", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void consentFormAcceptedAndShownOnce() throws Exception {
        // Registration is needed for the form to stay open; see the first step of the decline
        // test.
        TestSupport.register(app, backend);
        Activity a = form(showForm(true));
        assertEquals(List.of("X", "Your privacy", "May we measure how you use the app to improve it?", "Accept",
                "Decline"), texts(a));
        // The form is marked shown when it opens, so a second show starts no activity (null) and
        // the backend sees one content request.
        assertTrue(prefs.wasConsentFormShown("privacy"));
        assertNull(showForm(false));
        assertEquals(1, backend.received("/consents/content").size());
        click(a, "Accept");
        TestSupport.drain();
        assertTrue(a.isFinishing());
        assertTrue(backend.received("/consents/update").get(0).contains("decisionType=ACCEPT"));
        assertEquals(true, consent("ANALYTICS"));
    }

    @Test
    public void consentFormDeclinedByButtonCloseAndBack() throws Exception {
        // Without a registered contact, the form closes at once and is not marked shown.
        assertTrue(form(showForm(false)).isFinishing());
        assertFalse(prefs.wasConsentFormShown("privacy"));
        TestSupport.register(app, backend);
        // The same intent is reused for three activities, one per way of leaving.
        Intent intent = showForm(false);
        click(form(intent), "Decline");
        click(form(intent), "X");
        form(intent).onBackPressed();
        TestSupport.drain();
        List<String> updates = backend.received("/consents/update");
        // Decline, X and back each send one DECLINE update, so there are 3 in all.
        assertEquals(3, updates.size());
        updates.forEach(u -> assertTrue(u, u.contains("decisionType=DECLINE")));
        assertEquals(false, consent("PERSONALIZATION"));
    }

    @Test
    public void revokeAllTrueOnlyOn200() throws Exception {
        // "nobody" is unknown to the backend, so the revoker gets an error reply and yields false.
        prefs.setAmUuid("nobody");
        assertFalse(new ContactConsentsRevoker(app).execute().get());
        TestSupport.register(app, backend);
        // An accepted form gives revokeAll a decision to flip to DECLINE.
        new ContactConsentUpdater(app).execute("privacy", "ACCEPT").get();
        assertTrue(new ContactConsentsRevoker(app).execute().get());
        assertTrue(backend.dump().contains("privacy=DECLINE"));
    }

    @Test
    public void consentSyncCopiesInfoAtMostDaily() throws Exception {
        prefs.setAmUuid("nobody");
        // The sync fails for the unknown uuid and leaves the last-sync time at 0.
        consentSync();
        assertEquals(0, prefs.getLastConsentSyncMillis());
        TestSupport.register(app, backend);
        new ContactConsentUpdater(app).execute("marketing", "DECLINE").get();
        consentSync();
        assertTrue(prefs.wasConsentFormShown("marketing"));
        assertEquals(false, consent("MARKETING"));
        assertTrue(prefs.getLastConsentSyncMillis() > 0);
        // Count: the "nobody" sync is recorded before the backend rejects the uuid, the second is
        // recorded too, and this third call is skipped as too soon, giving 2.
        consentSync();
        assertEquals(2, backend.received("/consents/info").size());
    }

    private Activity inApp(String json) {
        Intent intent = new Intent(app, AdvancedPushActionInApp.class).putExtra("inAppJson", json.replace('\'', '"'))
                .putExtra("cid", "c1").putExtra("mid", "m1").putExtra("pushId", "p1");
        // setup() runs the activity through create, start and resume.
        return Robolectric.buildActivity(AdvancedPushActionInApp.class, intent).setup().get();
    }

    private Intent showForm(boolean async) throws Exception {
        new ConsentFormViewBuilder(prefs, app, "privacy").async(async).show();
        TestSupport.drain();
        // getNextStartedActivity gives null when nothing was started, which the shown-once test
        // relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Activity form(Intent intent) {
        return Robolectric.buildActivity(ShowConsentFormActivity.class, intent).setup().get();
    }

    private void consentSync() throws Exception {
        new ConsentDataSyncTask(app, new AmAppConfig(app)).processTask();
        TestSupport.drain();
    }

    private Boolean consent(String type) {
        SharedPreferences p = app.getSharedPreferences("norrovio_preferences", 0);
        // Null for a missing key lets assertEquals tell "never stored" apart from a stored false.
        return p.contains("defaultConsent." + type) ? p.getBoolean("defaultConsent." + type, false) : null;
    }
}
