package com.norrovio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import backend.BackendServer;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Settings pointing at a backend replacement on loopback, and waits for the library's background work.
 */
public final class TestSupport {

    public static final String APP_ID = "demo-app";
    public static final String VENDOR_ID = "demo-vendor";

    private TestSupport() {
    }

    /**
     * Puts the settings into the app's meta-data and forgets singletons of earlier tests.
     */
    public static Bundle configure(Context context, BackendServer backend) throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("norrovio.endpoint", backend.endpoint());
        metaData.putString("norrovio.vendorId", VENDOR_ID);
        metaData.putString("norrovio.applicationId", APP_ID);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        clearStatic("com.norrovio.lib.DatabaseProvider", "INSTANCE");
        clearStatic("com.norrovio.lib.periodic.PeriodicSyncTrigger", "instance");
        return metaData;
    }

    /**
     * A uuid registered with the backend and stored, as after the first periodic sync.
     */
    public static String register(Context context, BackendServer backend) {
        String uuid = backend.register(APP_ID, VENDOR_ID);
        new PreferencesGateway(context).setAmUuid(uuid);
        return uuid;
    }

    /**
     * Waits until the library's executors and the main looper have nothing left to do.
     */
    public static void drain() throws Exception {
        for (int round = 0; round < 4; round++) {
            await(AmExecutor.Wrapper.executor);
            await(AsyncTask.SERIAL_EXECUTOR);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void await(Executor executor) throws Exception {
        FutureTask<Void> barrier = new FutureTask<>(() -> null);
        executor.execute(barrier);
        barrier.get(20, TimeUnit.SECONDS);
    }

    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
