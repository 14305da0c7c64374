package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that travels to the backend inside a batch.
 */
public abstract class AbstractEvent {

    public abstract JSONObject toBatchJsonObject() throws JSONException;
}
