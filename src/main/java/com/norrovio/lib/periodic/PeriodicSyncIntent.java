/*
 * Periodic broadcast that either registers the device or runs the scheduled syncs. With no stored
 * uuid it calls EndpointConnection.createAndInit. Otherwise it starts the uuid mapping update and
 * a BatchSync upload.
 */
package com.norrovio.lib.periodic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.EndpointConnection;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;

import java.util.concurrent.locks.ReentrantLock;

public class PeriodicSyncIntent extends WakefulBroadcastReceiver {

    /**
     * Static, so every receiver instance shares it. With tryLock, an overlapping broadcast skips
     * its work instead of waiting.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NorroVio", "PeriodicSyncIntent");
        // If another onReceive holds the lock, this broadcast is dropped without doing any work.
        if (lock.tryLock()) {
            try {
                Log.d("NorroVio", "PeriodicSyncIntent executed");
                AmAppConfig appConfig = new AmAppConfig(context);
                String appId = appConfig.getApplicationId();
                String vendorId = appConfig.getVendorId();
                PreferencesGateway preferencesGateway = new PreferencesGateway(context);
                // Only null selects registration; an empty uuid string goes to the scheduled
                // actions.
                if (preferencesGateway.getAmUuid() == null) {
                    registerUuid(context, appId, vendorId);
                } else {
                    doScheduledActions(context);
                }
            } finally {
                // Unlocking in finally frees the lock even if a step throws. The lock only covers
                // starting the tasks, because BatchSync runs on the executor after onReceive
                // returns.
                lock.unlock();
            }
        }

    }

    private void doScheduledActions(Context context) {
        new PeriodicUuidMappingUpdate(new BackendGatewayImpl(context)).execute(context);
        new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }

    private void registerUuid(Context context, String appId, String vendorId) {
        Log.d("NorroVio", "PeriodicSyncIntent register uuid");
        EndpointConnection.createAndInit(context, appId, vendorId);
    }


}
