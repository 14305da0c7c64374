package com.norrovio.lib;

import android.content.Context;

import com.norrovio.lib.helper.BatchSync;
import com.norrovio.model.CustomEvent;

/**
 * Queues one custom event for the next BatchSync.
 */
class SyncCustomEvent extends SyncEvent {

    SyncCustomEvent(Context context, CustomEvent event) {
        super(context, BatchSync.CUSTOM_EVENTS_QUEUE, event);
    }
}
