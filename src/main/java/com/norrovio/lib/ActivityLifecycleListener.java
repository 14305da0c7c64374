/*
 * Tracks whether the app is in the foreground with a static count of started minus stopped
 * activities, fed by lifecycle callbacks registered on one Application at a time. Registering a
 * different Application resets the count and adds a new listener to it.
 */
package com.norrovio.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Counts started activities, so the library knows when one of the app's activities is in front. */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    private static Application registeredOn;
    /**
     * volatile lets isForeground read the count without the lock; all updates happen under the
     * class lock.
     */
    private static volatile int started;

    /** Registers once per Application; later calls are no-ops. */
    public static synchronized void register(Application application) {
        if (registeredOn != application) {
            registeredOn = application;
            // Activities started before registration are not counted: registering while one is in
            // front leaves isForeground false until another activity starts.
            started = 0;
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
    }

    public static boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (ActivityLifecycleListener.class) {
            started++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (ActivityLifecycleListener.class) {
            // Clamped at 0, so a stop for an activity started before registration cannot make the
            // count negative.
            started = Math.max(0, started - 1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
