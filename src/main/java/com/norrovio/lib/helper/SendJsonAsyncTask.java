/*
 * Posts the first JSON request in the background and returns whether it succeeded. When it
 * succeeds and the URL path ends in the email or phone sync path, the matching stored-on-server
 * flag in PreferencesGateway is set to true.
 */
package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

/**
 * POSTs a JSON request; an accepted email or phone sync marks that value stored on the server.
 */
public class SendJsonAsyncTask extends AsyncTask<JsonRequest, Void, Boolean> {

    private final PreferencesGateway preferencesGateway;

    public SendJsonAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Boolean doInBackground(JsonRequest... requests) {
        JsonRequest request = requests[0];
        try {
            boolean success = AmNetUtils.postJson(request);
            String path = request.getUrl().getPath();
            // Only a success sets a flag; a failure never clears one.
            if (success && path.endsWith("/emailAddressSync.json")) {
                preferencesGateway.storeIsEmailStoredOnServer(true);
            } else if (success && path.endsWith("/msisdnSync.json")) {
                preferencesGateway.storeIsPhoneStoredOnServer(true);
            }
            return success;
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to send " + request.getUrl(), e);
            return false;
        }
    }
}
