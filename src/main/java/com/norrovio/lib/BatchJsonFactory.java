/*
 * Serializes a batch of events into one upload JSON with the uuid, application and vendor ids, the
 * device time zone, a request type and an events array built from each event's toBatchJsonObject.
 * Without a stored uuid it returns null and builds nothing, so callers must handle null.
 */
package com.norrovio.lib;

import android.content.Context;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.model.AbstractEvent;
import com.norrovio.model.Event;
import com.norrovio.net.Request;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchJsonFactory {

    private static final String UUID = "uuid";
    private static final String APPLICATION_ID = "applicationId";
    private static final String VENDOR_ID = "vendorId";
    private static final String TIMEZONE = "timezone";
    private static final String EVENTS = "events";
    private static final String REQUEST_TYPE = "requestType";

    public static <T> String createJson(Context context, List<AbstractEvent> eventsBatch, Class<T> eventClassType) throws JSONException {
        PreferencesGateway preferencesGateway = new PreferencesGateway(context);
        AmAppConfig config = new AmAppConfig(context);

        String amUuid = preferencesGateway.getAmUuid();

        if (! StringTools.hasLength(amUuid)) {
            return null;
        }

        JSONObject batchJson = new JSONObject();
        batchJson.put(UUID, amUuid);
        batchJson.put(APPLICATION_ID, config.getApplicationId());
        batchJson.put(VENDOR_ID, config.getVendorId());
        batchJson.put(TIMEZONE, TimeZone.getDefault().getID());
        batchJson.put(REQUEST_TYPE, chooseRequestType(eventClassType));
        JSONArray eventsJsonArray = new JSONArray();
        for(AbstractEvent event: eventsBatch){
            eventsJsonArray.put(event.toBatchJsonObject());
        }
        batchJson.put(EVENTS, eventsJsonArray);

        return batchJson.toString();
    }

    private static <T> Request.RequestType chooseRequestType(Class<T> eventClass) {
        // Only the exact Event class yields EVENTS_BATCH; any other class, subclasses of Event
        // included, gives CUSTOM_EVENTS_BATCH.
        return eventClass == Event.class ? Request.RequestType.EVENTS_BATCH : Request.RequestType.CUSTOM_EVENTS_BATCH;
    }
}
