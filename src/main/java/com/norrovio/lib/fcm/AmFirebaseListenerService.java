/*
 * Receives Firebase Cloud Messaging callbacks. Each data message is turned into a Bundle and
 * filtered by its sender and type entries. It then goes either straight to PushActionExecutor or,
 * for an in-app message that cannot be shown yet, into a database queue. An in-app message's
 * expiry is checked first, and a still-valid one is shown at once only when the app is in the
 * foreground and no other in-app is in progress or on screen. Token refreshes subscribe to the
 * "global" topic and pass the new token to AmMonitor.
 */
package com.norrovio.lib.fcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.util.Log;

import com.norrovio.db.AppDatabase;
import com.norrovio.db.InAppNotification;
import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.ActivityLifecycleListener;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.DatabaseProvider;
import com.norrovio.lib.helper.MiscTools;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.PushActionExecutor;
import com.norrovio.lib.push.inapp.InAppSingleNotificationState;
import com.norrovio.lib.push.inapp.InAppStateChecker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles FCM messages. Only data whose "sender" is "norrovio" and whose "type" is non-empty is
 * acted on; all other messages are logged and ignored.
 */
public class AmFirebaseListenerService extends FirebaseMessagingService {

    /**
     * Static, so every instance of the service shares it, and its single thread runs the inserts
     * from saveInApp one at a time in submission order.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private static final String INAPP_PUSH_TYPE = "A";
    private static final String NORROVIO_SENDER = "norrovio";
    /**
     * Cutoff that decides the unit of expireDate: values up to 9999999999 are read as seconds and
     * multiplied by 1000, and larger values are taken as milliseconds already.
     */
    public static final long MAX_TIMESTAMP_IN_SECONDS = 9999999999L;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("NorroVio", "From: " + message.getFrom());

        // Each data payload key becomes a Bundle string entry, and the rest of the push code reads
        // these entries by key.
        Bundle bundle = MiscTools.convertMapToBundle(message.getData());
        String sender = bundle.getString("sender");
        // Calling equals on the constant means a missing sender (null) does not throw. Such
        // messages are ignored, and so is a message whose type is missing or empty.
        if (NORROVIO_SENDER.equals(sender)) {
            String pushActionType = bundle.getString("type");
            if (StringTools.hasLength(pushActionType)) {
                handlePushAction(getApplicationContext(), bundle, pushActionType);
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        try {
            Log.d("NorroVio", "Refreshed token: " + refreshedToken);
            // The topic subscription is requested on every token refresh, before the token is
            // reported.
            FirebaseMessaging.getInstance().subscribeToTopic("global");
            // initLibrary can throw NotFoundRequiredPropertiesException, which is caught on its
            // own below, so in that case the token is simply not sent.
            AmMonitor amMonitor = AmMonitor.initLibrary(getApplicationContext());
            amMonitor.sendRegId(refreshedToken);
        } catch (NotFoundRequiredPropertiesException e) {
            Log.e("NorroVio", "Could not create amMonitor", e);
        } catch (Exception e) {
            Log.e("NorroVio", "Exception occurred while refreshing token", e);
        }
    }

    private void handlePushAction(Context applicationContext, Bundle bundle, String pushActionType) {
        String expireDate = bundle.getString("expireDate");
        // Only type "A" with an expireDate takes the expiry and queue path. Every other type, and
        // "A" without an expireDate, is executed at once by the else branch.
        if (INAPP_PUSH_TYPE.equals(pushActionType) && expireDate != null) {
            Log.d("NorroVio", "Inapp received");
            // expireDate must be a decimal integer, in either seconds or milliseconds.
            long expireTime = Long.parseLong(expireDate);
            // Example: 1700000000 is at most 9999999999, so it becomes 1700000000000 ms. A value
            // of 1700000000000 is above the cutoff and is kept as it is.
            if (MAX_TIMESTAMP_IN_SECONDS >= expireTime) {
                expireTime = expireTime * 1000;
            }
            // An expired message is only logged and dropped; it is neither shown nor queued.
            if (System.currentTimeMillis() >= expireTime) {
                Log.d("NorroVio", "Inapp expired ts: " + expireDate);
            } else {
                // All three conditions must hold for immediate display. Otherwise the message is
                // queued, and InAppHandler can show it later from the database.
                if (ActivityLifecycleListener.isForeground() && !InAppStateChecker.isInProgress() && !InAppSingleNotificationState.isOnScreen()) {
                    Log.d("NorroVio", "Show inapp immediately with data, expire date: " + expireDate + " push: " + bundle.get("pushId") +
                            " messageId: " + bundle.get("mid"));
                    new PushActionExecutor(bundle, getApplicationContext()).chooseAction(pushActionType);
                } else {
                    Log.d("NorroVio", "Save inapp to queue");
                    saveInApp(bundle);
                }
            }

        } else {
            new PushActionExecutor(bundle, applicationContext).chooseAction(pushActionType);
        }
    }

    /**
     * The row is built on the calling thread, and only the database insert is handed to the
     * executor.
     */
    private void saveInApp(Bundle bundle) {
        final AppDatabase db = DatabaseProvider.getInstance(this.getApplicationContext());

        final InAppNotification inAppNotification = new InAppNotification();
        inAppNotification.setUid(UUID.randomUUID());
        inAppNotification.setCreatedOn(String.valueOf(System.currentTimeMillis()));
        // The raw expireDate string is parsed again here, so the stored value keeps its original
        // unit and is not the millisecond value from handlePushAction. The default "1" only
        // applies when the key is missing, which cannot happen on the path from handlePushAction.
        inAppNotification.setExpireDate(Long.parseLong(bundle.getString("expireDate", "1")));
        inAppNotification.setBundle(bundle);

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the database is locked, this in-app is logged and dropped with no retry.
                    // Other exceptions are not caught in this block.
                    db.inAppNotificationDao().insertInApp(inAppNotification);
                } catch (SQLiteDatabaseLockedException e) {
                    Log.e("NorroVio", "Database locked while inserting InAppNotification");
                }
            }
        });
    }
}
