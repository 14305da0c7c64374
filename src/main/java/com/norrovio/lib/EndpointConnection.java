package com.norrovio.lib;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;
import com.norrovio.net.Response;

import org.json.JSONObject;

/**
 * Registers the device with the backend, which answers the uuid that identifies it from then on.
 */
public class EndpointConnection {

    /** Returns at once; the request runs on the library's executor. */
    public static void createAndInit(final Context context, final String appId, final String vendorId) {
        final String url = new AmAppConfig(context).getEndpoint() + "/tracking/register.json";
        AmExecutor.Wrapper.executor.execute(() -> {
            PreferencesGateway preferences = new PreferencesGateway(context);
            // An earlier queued registration may have stored a uuid meanwhile.
            if (preferences.getAmUuid() != null) {
                return;
            }
            try {
                String body = new JSONObject().put("applicationId", appId).put("vendorId", vendorId).toString();
                Response response = AmNetUtils.post(new JsonRequest(url, body));
                if (response.status == 200) {
                    String uuid = new JSONObject(response.getStringBody("UTF-8")).optString("uuid");
                    if (StringTools.hasLength(uuid)) {
                        preferences.setAmUuid(uuid);
                    }
                } else {
                    Log.e("NorroVio", "Registration refused: HTTP " + response.status);
                }
            } catch (Exception e) {
                Log.e("NorroVio", "Registration failed", e);
            }
        });
    }
}
