/*
 * Holds one module usage event with its timing, step number and previous module, and writes every
 * field into a batch JSON object keyed by the field's name.
 */
package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A usage event of one module (screen or feature) of the app.
 */
public class Event extends AbstractEvent {

    /**
     * The kinds of usage event; the chosen kind travels as its name, for example "PUSH_CALLBACK".
     */
    public enum EventType {
        LAUNCH, START, CLICKED, END, PUSH_CALLBACK
    }

    private String moduleId;
    private String timezone;
    private long time;
    private long duration;
    private Map<String, String> params;
    private EventType eventType;
    private int step;
    private String previousModuleId;

    public Event(String moduleId, String timezone, long time, long duration, Map<String, String> params,
                 EventType eventType, int step, String previousModuleId) {
        this.moduleId = moduleId;
        this.timezone = timezone;
        this.time = time;
        this.duration = duration;
        this.params = params;
        this.eventType = eventType;
        this.step = step;
        this.previousModuleId = previousModuleId;
    }

    @Override
    public JSONObject toBatchJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("moduleId", moduleId);
        json.put("timezone", timezone);
        json.put("time", time);
        json.put("duration", duration);
        // params becomes a nested object, as in CustomEvent.
        json.put("params", new JSONObject(params));
        json.put("eventType", eventType.name());
        json.put("step", step);
        // A null previousModuleId leaves the key out, since JSONObject.put removes the mapping for
        // a null value.
        json.put("previousModuleId", previousModuleId);
        return json;
    }

    @Override
    public String toString() {
        // timezone, time and previousModuleId are not in the log text.
        return "Event{" + eventType + " " + moduleId + ", step=" + step + ", duration=" + duration + ", params=" + params + "}";
    }
}
