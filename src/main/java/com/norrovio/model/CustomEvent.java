/*
 * Carries an app-defined event's name, time, timezone and string properties, and turns them into
 * one JSON object for a batch.
 */
package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A named event of the app's own, with its properties.
 */
public class CustomEvent extends AbstractEvent {

    private long time;
    private Map<String, String> params;
    private String name;
    private String timezone;

    public CustomEvent(long time, Map<String, String> params, String name, String timezone) {
        this.time = time;
        this.params = params;
        this.name = name;
        this.timezone = timezone;
    }

    @Override
    public JSONObject toBatchJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("time", time);
        json.put("timezone", timezone);
        // The params map becomes a nested JSON object under "params".
        json.put("params", new JSONObject(params));
        return json;
    }

    @Override
    public String toString() {
        // time and timezone are left out of the log text.
        return "CustomEvent{" + name + ", params=" + params + "}";
    }
}
