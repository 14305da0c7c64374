/*
 * Runs in the background. For each queue it reads the JSON strings from PreferencesGateway, turns
 * them back into events of the given class, and posts them as one batch body to the endpoint's
 * batch path. The plain events queue is always handled before the custom events queue.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.BatchJsonFactory;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.CustomEvent;
import com.norrovio.model.Event;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the queued events, then the queued custom events, each kind as one batch; a batch leaves
 * the queue only once the backend accepted it.
 */
public class BatchSync extends AsyncTask<Void, Void, Void> {

    public static final String EVENTS_QUEUE = "eventsQueue";
    public static final String CUSTOM_EVENTS_QUEUE = "customEventsQueue";
    private static final String EVENTS_BATCH_PATH = "/tracking/eventsBatch.json";

    private final Context context;
    private final PreferencesGateway preferencesGateway;

    public BatchSync(Context context) {
        this.context = context;
        this.preferencesGateway = new PreferencesGateway(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        send(EVENTS_QUEUE, Event.class);
        send(CUSTOM_EVENTS_QUEUE, CustomEvent.class);
        return null;
    }

    private <T extends AbstractEvent> void send(String queue, Class<T> eventClass) {
        List<String> queued = preferencesGateway.getQueuedEvents(queue);
        // An empty queue sends no request at all.
        if (queued.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        List<AbstractEvent> events = new ArrayList<>();
        for (String json : queued) {
            events.add(gson.fromJson(json, eventClass));
        }
        try {
            String body = BatchJsonFactory.createJson(context, events, eventClass);
            // A null body or a rejected post leaves the queue untouched, so the same events are
            // sent again on the next sync.
            if (body != null && AmNetUtils.postJson(
                    new JsonRequest(new AmAppConfig(context).getEndpoint() + EVENTS_BATCH_PATH, body))) {
                // Only the number read at the start is removed. Events queued while the request
                // was running stay for the next sync.
                preferencesGateway.removeQueuedEvents(queue, queued.size());
            }
        } catch (Exception e) {
            Log.e("NorroVio", "Batch sync failed, events kept", e);
        }
    }
}
