/*
 * Implements BackendGateway's GET request. It adds the stored uuid to the request's parameters,
 * puts the configured endpoint in front of the request URL, and hands the request to AmNetUtils to
 * run asynchronously with the caller's callback.
 */
package com.norrovio.lib.periodic;

import android.content.Context;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Pair;
import com.norrovio.net.Request;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.RequestDto;

import java.util.ArrayList;
import java.util.List;

class BackendGatewayImpl implements BackendGateway {
    private Context context;

    public BackendGatewayImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendGet(RequestDto requestDto, RequestCallback requestCallback) {
        // Without a stored uuid no request is made, and the callback is never invoked.
        String uuid = new PreferencesGateway(context).getAmUuid();

        if (uuid != null) {
            String endpoint = new AmAppConfig(context).getEndpoint();
            // The DTO's parameters are copied into a new list, so adding the uuid leaves the DTO's
            // own list unchanged.
            List<Pair<String, String>> params = new ArrayList<>(requestDto.getParams());
            params.add(new Pair<>("uuid", uuid));
            Request request = AmNetUtils.createRequest("GET", endpoint + requestDto.getUrl(),
                    requestDto.getRequestType(), params);
            // If createRequest returns null, the call is dropped without logging and the callback
            // is never invoked.
            if (request != null) {
                AmNetUtils.asyncGet(request, requestCallback);
            }
        }
    }
}
