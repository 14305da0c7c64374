package com.norrovio.lib;

import android.util.Log;

import com.norrovio.net.RequestCallback;
import com.norrovio.net.Response;

/**
 * For requests whose answer nobody reads; failures are only logged.
 */
public class EmptyCallback implements RequestCallback {

    @Override
    public void onResponse(Response response) {
    }

    @Override
    public void onError(Exception e) {
        Log.e("NorroVio", "Request failed", e);
    }
}
