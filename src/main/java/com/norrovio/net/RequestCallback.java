package com.norrovio.net;

/**
 * Receives the outcome of an asynchronous request.
 */
public interface RequestCallback {

    void onResponse(Response response);

    void onError(Exception e);
}
