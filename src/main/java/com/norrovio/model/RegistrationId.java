/*
 * Bundles the push token with the vendor id, install uuid and application id, and renders them as
 * JSON text.
 */
package com.norrovio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push token of this install, sent as the form field "data".
 */
public class RegistrationId {

    private final String regId;
    private final String vendorId;
    private final String uuid;
    private final String appId;

    public RegistrationId(String regId, String vendorId, String uuid, String appId) {
        this.regId = regId;
        this.vendorId = vendorId;
        this.uuid = uuid;
        this.appId = appId;
    }

    public String toJson() throws JSONException {
        // platform is always "android", and appId is sent under "applicationId"; the result is a
        // string, not a JSONObject.
        return new JSONObject().put("regId", regId).put("vendorId", vendorId).put("uuid", uuid)
                .put("applicationId", appId).put("platform", "android").toString();
    }
}
