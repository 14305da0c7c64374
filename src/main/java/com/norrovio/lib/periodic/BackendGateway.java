package com.norrovio.lib.periodic;

import com.norrovio.net.RequestCallback;
import com.norrovio.net.RequestDto;

/**
 * Sends a GET to the library's backend for the stored contact.
 */
interface BackendGateway {

    void sendGet(RequestDto requestDto, RequestCallback requestCallback);
}
