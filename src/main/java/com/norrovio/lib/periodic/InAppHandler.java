/*
 * Shows queued in-app messages one at a time while the app is in the foreground. handleInApp reads
 * the oldest stored notification on a static single-thread executor, marks InAppStateChecker as in
 * progress, and posts to the main thread. The main thread reloads the row by uid with a bounded
 * wait, starts AdvancedPushActionInApp with the row's bundle, and queues the row for deletion.
 * Reads and deletes share that one executor, so they run in submission order.
 */
package com.norrovio.lib.periodic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norrovio.db.AppDatabase;
import com.norrovio.db.InAppNotification;
import com.norrovio.lib.ActivityLifecycleListener;
import com.norrovio.lib.DatabaseProvider;
import com.norrovio.lib.push.AdvancedPushActionInApp;
import com.norrovio.lib.push.inapp.InAppStateChecker;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class InAppHandler {

    public static final String ADVANCED_IN_APP_ACTION = "advancedInAppAction";
    /**
     * Number of seconds getNotification waits for its database read before giving up and returning
     * null.
     */
    public static final int READ_TIMEOUT = 5;
    private final Context context;
    /**
     * Static, so reads and deletes from every InAppHandler instance run one at a time on a single
     * thread.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final AppDatabase db;

    public InAppHandler(final Context context) {
        this.context = context;
        this.db = DatabaseProvider.getInstance(context);
    }

    public void handleInApp() {
        // When the app is in the background nothing is done, and the queue is left for a later
        // call.
        if (ActivityLifecycleListener.isForeground()) {
            Log.d("NorroVio", "Start handling inapp");
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    InAppNotification notification = db.inAppNotificationDao().getOldestNotification();
                    if (notification != null) {
                        // The in-progress flag is set before the hand-off to the main thread, so
                        // that AmFirebaseListenerService queues new in-apps instead of showing
                        // them in the meantime.
                        InAppStateChecker.setState(true);
                        handleNotification(notification.uid);
                    } else {
                        InAppStateChecker.setState(false);
                        Log.d("NorroVio", "No inapp to show");
                    }
                }
            });
        }
    }

    private void deleteNotification(final InAppNotification inAppNotification) {
        executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        db.inAppNotificationDao().deleteInApp(inAppNotification);
                                        Log.d("NorroVio", "Delete displayed inapp");
                                    }
                                }
        );
    }

    /**
     * Blocks the calling thread for up to READ_TIMEOUT seconds; in this class it is called from
     * the main thread.
     */
    public InAppNotification getNotification(final UUID id) {
        Callable<InAppNotification> callable = new Callable<InAppNotification>() {
            @Override
            public InAppNotification call() throws Exception {
                // If no row has this id, getBundle fails inside the callable; future.get then
                // throws, and the method returns null.
                final InAppNotification inAppNotification = db.inAppNotificationDao().getById(id);
                final Bundle bundle = inAppNotification.getBundle();
                Log.d("NorroVio", "Handle inapp from queue with data, saved at:" + inAppNotification.createdOn +
                        " expire date: " +
                        inAppNotification.expireDate +
                        " pushId: " + bundle.get("pushId") +
                        " messageId: " + bundle.get("mid"));
                return inAppNotification;
            }
        };

        final Future<InAppNotification> future = executorService.submit(callable);
        try {
            // A timeout, an interruption or a failure inside the callable all reach the catch
            // below, and the method returns null.
            return future.get(READ_TIMEOUT, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e("NorroVio", "An error occurred while getting silent inApp from db");
        }
        return null;

    }

    private void handleNotification(final UUID id) {
        // Posting to the main looper means both the blocking read and the activity start run on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handleInApp(id);
            }
        });
    }

    private void handleInApp(final UUID uuid) {
        final InAppNotification notification = getNotification(uuid);
        if (notification != null) {
            showInApp(context, notification.getBundle());
            // Deletion is queued only after startActivity returns, so the next handleInApp call
            // picks the next-oldest row.
            deleteNotification(notification);
        } else {
            // If the row is gone or the read timed out, the flag is cleared so that later in-apps
            // are not held back.
            InAppStateChecker.setState(false);
        }
    }

    public static void showInApp(Context context, Bundle bundle) {
        Log.d("NorroVio", "Show inapp");
        Intent intent = new Intent(context, AdvancedPushActionInApp.class);
        intent.putExtras(bundle);
        // Appending the current time makes each intent's action unique, so intents from different
        // calls do not compare as equal.
        intent.setAction(ADVANCED_IN_APP_ACTION + System.currentTimeMillis());
        // NEW_TASK lets the activity be started from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
