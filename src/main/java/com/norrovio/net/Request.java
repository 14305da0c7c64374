/*
 * Holds an HTTP call's method, parsed url, body and type, plus its own copy of the parameters.
 * encodeParams turns those parameters into the query or form string that AmNetUtils sends.
 */
package com.norrovio.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request: method, url, optional body and parameters (query string for GET, form for POST).
 */
public class Request {

    public enum RequestType {
        ID_SYNC, RECORD_LOCATION, EVENTS_BATCH, CUSTOM_EVENTS_BATCH, UUID_MAPPING, FORM
    }

    private final String method;
    private final URL url;
    private final String body;
    private final RequestType requestType;
    private final List<Pair> params;

    public Request(String method, String url, List<? extends Pair> params) throws MalformedURLException {
        // Shortcut for a plain form request: no body and type FORM.
        this(method, url, null, RequestType.FORM, params);
    }

    public Request(String method, String url, String body, RequestType requestType, List<? extends Pair> params)
            throws MalformedURLException {
        this.method = method;
        // Parsing here makes a bad url fail at construction with MalformedURLException.
        this.url = new URL(url);
        this.body = body;
        this.requestType = requestType;
        // The list is copied, so later changes to the caller's list don't reach the request, and
        // null becomes an empty list.
        this.params = params == null ? new ArrayList<Pair>() : new ArrayList<Pair>(params);
    }

    public String getMethod() {
        return method;
    }

    public URL getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * The parameters url-encoded as name=value pairs joined by '&'; null values are left out.
     */
    public String encodeParams() {
        StringBuilder sb = new StringBuilder();
        for (Pair pair : params) {
            if (pair.getValue() == null) {
                continue;
            }
            // The separator goes only between written pairs, so a skipped null value never leaves
            // a stray '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns spaces into '+', so the pairs (uuid, "a b"), (lat, null), (lon,
            // "1") give "uuid=a+b&lon=1".
            sb.append(URLEncoder.encode(String.valueOf(pair.getKey()), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(pair.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
