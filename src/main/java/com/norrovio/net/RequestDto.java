package com.norrovio.net;

import java.util.List;

/**
 * A GET to send through a BackendGateway: the path under the endpoint, its type and parameters.
 */
public class RequestDto {

    private final String url;
    private final Request.RequestType requestType;
    private final List<Pair<String, String>> params;

    public RequestDto(String url, Request.RequestType requestType, List<Pair<String, String>> params) {
        this.url = url;
        this.requestType = requestType;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Request.RequestType getRequestType() {
        return requestType;
    }

    public List<Pair<String, String>> getParams() {
        return params;
    }
}
