/*
 * Sends a GET for the uuid mapping path through the given BackendGateway and handles the reply in
 * a callback. On HTTP 200, the uuid from the JSON body replaces the stored one when it is
 * non-empty and different. Any other status is logged and otherwise ignored.
 */
package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.net.Request;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.RequestDto;
import com.norrovio.net.Response;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the backend which uuid the contact maps to now (the gateway adds the stored uuid) and stores
 * it when it differs.
 */
class PeriodicUuidMappingUpdate {

    private final BackendGateway backendGateway;

    PeriodicUuidMappingUpdate(BackendGateway backendGateway) {
        this.backendGateway = backendGateway;
    }

    void execute(final Context context) {
        RequestDto request = new RequestDto("/tracking/uuidMapping.json", Request.RequestType.UUID_MAPPING,
                new ArrayList<>());
        // Returns without waiting. The callback runs whenever the gateway delivers the result,
        // which may be after execute has returned.
        backendGateway.sendGet(request, new RequestCallback() {
            @Override
            public void onResponse(Response response) {
                if (response.status != 200) {
                    Log.w("NorroVio", "Uuid mapping: HTTP " + response.status);
                    return;
                }
                try {
                    String uuid = new JSONObject(response.getStringBody("UTF-8")).optString("uuid");
                    PreferencesGateway preferences = new PreferencesGateway(context);
                    // optString yields an empty string when the key is absent, so a missing or
                    // empty uuid leaves the stored one in place.
                    if (StringTools.hasLength(uuid) && !uuid.equals(preferences.getAmUuid())) {
                        preferences.setAmUuid(uuid);
                    }
                } catch (Exception e) {
                    // Parsing failures go to the same logging path as transport failures.
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e("NorroVio", "Uuid mapping failed", e);
            }
        });
    }
}
