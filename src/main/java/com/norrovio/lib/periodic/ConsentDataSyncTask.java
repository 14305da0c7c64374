/*
 * Periodic job that starts a background consent sync when a uuid is stored and the last sync is
 * more than a day old.
 */
package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.consent.LocalConsentDataUpdater;

public class ConsentDataSyncTask extends AbstractPeriodicTask {

    /**
     * This is 86,400,000 ms. The product fits in an int, so it does not overflow before widening
     * to long.
     */
    private static final long SYNC_INTERVAL_MILLIS = 24 * 60 * 60 * 1000;

    public ConsentDataSyncTask(Context context, AmAppConfig amAppConfig) {
        super(context, amAppConfig);
    }

    @Override
    public void processTask() {
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        long lastSyncTimestamp = preferencesGateway.getLastConsentSyncMillis();
        // The comparison is strict: with the last sync at T, a run at exactly T + 86,400,000 still
        // skips, and one millisecond later it syncs.
        if (!preferencesGateway.uuidEmpty() && (lastSyncTimestamp + SYNC_INTERVAL_MILLIS < System.currentTimeMillis())) {
            LocalConsentDataUpdater.wrapInAsyncTask(
                    preferencesGateway.getAmUuid(),
                    context
            ).execute();
        }
    }

}
