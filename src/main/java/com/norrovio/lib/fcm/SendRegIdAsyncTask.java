/*
 * Posts the first given request as a form in the background and records in PreferencesGateway
 * whether the server accepted it.
 */
package com.norrovio.lib.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Request;

import java.net.HttpURLConnection;

/**
 * POSTs the registration id form; only HTTP 200 marks the token stored on the server.
 */
public class SendRegIdAsyncTask extends AsyncTask<Request, Void, Boolean> {

    private final PreferencesGateway preferencesGateway;

    public SendRegIdAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Boolean doInBackground(Request... requests) {
        boolean stored = false;
        try {
            stored = AmNetUtils.postForm(requests[0]).status == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to send registration id", e);
        }
        // The flag is written on every run. A refused send or an exception therefore resets an
        // earlier true to false, and the caller gets the same result.
        preferencesGateway.storeIsRegIdStoredOnServer(stored);
        return stored;
    }
}
