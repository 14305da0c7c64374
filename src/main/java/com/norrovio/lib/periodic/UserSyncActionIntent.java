package com.norrovio.lib.periodic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrovio.helper.AlarmTools;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;

/**
 * The alarm PeriodicSyncTrigger sets after an end event: sends the queued events.
 */
public class UserSyncActionIntent extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The fired alarm's PendingIntent would otherwise still count as scheduled.
        AlarmTools.cancel(context, PeriodicSyncTrigger.SYNC_AFTER_END_ID, UserSyncActionIntent.class);
        new BatchSync(context).executeOnExecutor(AmExecutor.Wrapper.executor);
    }
}
