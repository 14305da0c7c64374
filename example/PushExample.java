/*
 * Acts as Firebase toward the library's AmFirebaseListenerService, which Robolectric builds and
 * creates directly. An Activity is set up first, so one of the app's activities is started when
 * the pushes arrive. The service receives a new token, and what reached /tracking/regIdSync.json
 * is printed. A type A message carrying in-app JSON follows; the next activity started on the
 * application is built as a popup and its texts are printed through ScreensExample.texts. Last
 * comes a type N message, after which every notification the NotificationManager holds is printed
 * with its title, its text and the pushId stored in its content intent.
 */
package com.norrovio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.norrovio.TestSupport;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.fcm.AmFirebaseListenerService;
import com.norrovio.lib.push.AdvancedPushActionInApp;

import org.robolectric.Robolectric;

import java.util.Map;

/**
 * Plays Firebase: delivers a new token, an in-app push and a notification push to the library's service
 * while an activity of the app is in front, and prints what the library did.
 */
public final class PushExample {

    /**
     * Smallest in-app payload used here: a centred popup with a visible close button, a title and
     * no buttons.
     */
    private static final String IN_APP = "{\"structure\":{\"format\":\"POPUP\",\"position\":\"CENTER\"},"
            + "\"content\":{\"closeButton\":{\"visible\":true},\"title\":\"Welcome back\"},\"buttonsOption\":[]}";

    public static void run(Context context, BackendServer backend) throws Exception {
        Application app = (Application) context.getApplicationContext();
        AmMonitor.initLibrary(app);
        // setup takes the activity through start, so ActivityLifecycleListener counts the app as
        // in the foreground while the pushes arrive.
        Robolectric.buildActivity(Activity.class).setup();
        AmFirebaseListenerService service = Robolectric.buildService(AmFirebaseListenerService.class).create().get();

        service.onNewToken("example-token");
        TestSupport.drain();
        System.out.println("Token sent to /tracking/regIdSync.json: " + backend.received("/tracking/regIdSync.json"));

        // Expiry is one hour ahead in epoch seconds: now 1,700,000,000 gives 1,700,003,600.
        // InAppNotificationDao reads any value up to 9999999999 as seconds.
        String expire = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        service.onMessageReceived(new RemoteMessage("fcm", Map.of("sender", "norrovio", "type", "A", "pushId", "101",
                "mid", "m-101", "cid", "c-1", "expireDate", expire, "inAppJson", IN_APP)));
        Intent shown = shadowOf(app).getNextStartedActivity();
        System.out.println("In-app push 101 shown at once: " + shown.getComponent().getShortClassName());
        // The popup is built from the very intent the library started, so it shows what that
        // intent describes.
        Activity popup = Robolectric.buildActivity(AdvancedPushActionInApp.class, shown).setup().get();
        System.out.println("Popup shows: " + ScreensExample.texts(popup));

        service.onMessageReceived(new RemoteMessage("fcm", Map.of("sender", "norrovio", "type", "N", "pushId", "102",
                "mid", "m-102", "cid", "c-1", "title", "Your order shipped", "body", "It arrives on Friday")));
        // Every posted notification is printed, including any posted earlier in the run, not only
        // push 102.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification push 102 posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap opens the app with pushId "
                    + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("pushId"));
        }
    }
}
