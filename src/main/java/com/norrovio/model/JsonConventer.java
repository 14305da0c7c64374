/*
 * Static helpers that shape request bodies. The contact-identity calls share one
 * applicationId/uuid/vendorId object and add a single field to it. User properties go out either
 * flat or in an array, and GPS data becomes a list of name/value Pairs instead of JSON.
 */
package com.norrovio.model;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bodies and parameters of the library's backend requests.
 */
public class JsonConventer {

    public static JSONObject getEmailSyncJsonObject(String applicationId, String uuid, String email, String vendorId)
            throws JSONException {
        // The contact object gets one extra key; a null email drops that key, since JSONObject.put
        // removes a key whose value is null.
        return contact(applicationId, uuid, vendorId).put("email", email);
    }

    public static JSONObject getPhoneSyncJsonObject(String applicationId, String uuid, String msisdn, String vendorId)
            throws JSONException {
        return contact(applicationId, uuid, vendorId).put("msisdn", msisdn);
    }

    public static JSONObject getAgreementSyncJsonObject(String applicationId, String uuid, boolean agreement,
                                                        String vendorId) throws JSONException {
        // The agreement flag is sent under the key "monitored".
        return contact(applicationId, uuid, vendorId).put("monitored", agreement);
    }

    public static JSONObject getUserPropertyJsonObject(String uuid, UserProperties property) throws JSONException {
        // A single property is sent flat, with its name, value and type next to uuid.
        return property(property).put("uuid", uuid);
    }

    public static JSONObject getUserPropertyJsonObject(String uuid, List<UserProperties> properties)
            throws JSONException {
        JSONArray array = new JSONArray();
        for (UserProperties property : properties) {
            array.put(property(property));
        }
        // Several properties go as an array next to a single uuid, for example
        // {"uuid":u,"properties":[{...},{...}]}; an empty list sends an empty array.
        return new JSONObject().put("uuid", uuid).put("properties", array);
    }

    public static JSONObject getPushHistory(String vendorId, String applicationId, String uuid) throws JSONException {
        // Push history is requested with the bare contact object.
        return contact(applicationId, uuid, vendorId);
    }

    public static List<Pair> prepareGpsPositionParams(String latitude, String longitude,
                                                      PreferencesGateway preferencesGateway) {
        List<Pair> params = new ArrayList<>();
        // uuid comes from the stored preferences, not from the caller; a null lat, lon or uuid
        // would be skipped by Request.encodeParams.
        params.add(new Pair<>("uuid", preferencesGateway.getAmUuid()));
        params.add(new Pair<>("lat", latitude));
        params.add(new Pair<>("lon", longitude));
        return params;
    }

    private static JSONObject contact(String applicationId, String uuid, String vendorId) throws JSONException {
        return new JSONObject().put("applicationId", applicationId).put("uuid", uuid).put("vendorId", vendorId);
    }

    private static JSONObject property(UserProperties property) throws JSONException {
        return new JSONObject().put("name", property.getName()).put("value", property.getValue())
                .put("type", property.getType());
    }
}
