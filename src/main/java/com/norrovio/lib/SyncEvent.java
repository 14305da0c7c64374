/*
 * Serializes an event with Gson on a background thread and appends the JSON to a named queue in
 * PreferencesGateway, where BatchSync later reads it. Plain events go to the events queue.
 * Subclasses pass another queue name through the protected constructor.
 */
package com.norrovio.lib;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.model.Event;

/**
 * Queues one event for the next BatchSync.
 */
class SyncEvent extends AsyncTask<Void, Void, Void> {

    private final PreferencesGateway preferencesGateway;
    private final String queue;
    private final Object event;

    SyncEvent(Context context, Event event) {
        this(context, BatchSync.EVENTS_QUEUE, event);
    }

    protected SyncEvent(Context context, String queue, Object event) {
        this.preferencesGateway = new PreferencesGateway(context);
        this.queue = queue;
        this.event = event;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        preferencesGateway.queueEvent(queue, new Gson().toJson(event));
        return null;
    }
}
