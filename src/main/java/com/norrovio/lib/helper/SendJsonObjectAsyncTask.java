/*
 * Posts the first request in the background and parses its body, read as UTF-8, with Gson into the
 * class given at construction.
 */
package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

/**
 * POSTs a JSON request and parses the reply into T; null when the call fails.
 */
public class SendJsonObjectAsyncTask<T> extends AsyncTask<JsonRequest, Void, T> {

    private final Class<T> responseClass;

    public SendJsonObjectAsyncTask(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    @Override
    protected T doInBackground(JsonRequest... requests) {
        try {
            // Any exception while posting or parsing is logged and yields null instead of an
            // object.
            return new Gson().fromJson(AmNetUtils.post(requests[0]).getStringBody("UTF-8"), responseClass);
        } catch (Exception e) {
            Log.e("NorroVio", "Failed to send " + requests[0].getUrl(), e);
            return null;
        }
    }
}
