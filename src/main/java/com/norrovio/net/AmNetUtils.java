/*
 * Every call funnels into send, which opens one HttpURLConnection, writes an optional UTF-8 body,
 * reads the whole reply and disconnects. get puts the encoded parameters in the query string.
 * postForm writes them as the body and post writes JSON instead. asyncGet runs get on the library
 * executor and hands the result to a callback. Error statuses come back as Responses rather than
 * exceptions; only I/O failures raise IOException.
 */
package com.norrovio.net;

import android.util.Log;

import com.norrovio.lib.helper.AmExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Blocking HTTP calls on HttpURLConnection, and an asynchronous GET on the library's executor.
 */
public class AmNetUtils {

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static Request createRequest(String method, String url, Request.RequestType requestType,
                                        List<Pair<String, String>> params) {
        try {
            return new Request(method, url, null, requestType, params);
        } catch (MalformedURLException e) {
            Log.e("NorroVio", "Malformed url " + url, e);
            // A malformed url is logged and turned into null, so callers must check the result.
            return null;
        }
    }

    /**
     * Sends the request's parameters as the query string.
     */
    public static Response get(Request request) throws IOException {
        String query = request.encodeParams();
        // When there are no parameters, or only null-valued ones, the url is used unchanged, so no
        // bare "?" is appended.
        URL url = query.isEmpty() ? request.getUrl() : new URL(request.getUrl() + "?" + query);
        return send(url, "GET", null, null);
    }

    /**
     * POSTs the request's parameters as an url-encoded form.
     */
    public static Response postForm(Request request) throws IOException {
        return send(request.getUrl(), "POST", "application/x-www-form-urlencoded",
                request.encodeParams().getBytes(StandardCharsets.UTF_8));
    }

    public static Response post(JsonRequest request) throws IOException {
        return send(request.getUrl(), "POST", "application/json",
                request.getJson().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True only when the backend answered HTTP 200.
     */
    public static boolean postJson(JsonRequest request) throws IOException {
        return post(request).status == HttpURLConnection.HTTP_OK;
    }

    public static void asyncGet(final Request request, final RequestCallback callback) {
        AmExecutor.Wrapper.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The callbacks run on the executor thread, not the UI thread; an IOException goes
                // to onError and skips onResponse.
                Response response;
                try {
                    response = get(request);
                } catch (IOException e) {
                    callback.onError(e);
                    return;
                }
                callback.onResponse(response);
            }
        });
    }

    private static Response send(URL url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (body != null) {
                connection.setDoOutput(true);
                // The charset in the header matches the UTF-8 bytes the callers produce.
                connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, so the error body still
            // reaches the Response.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, readAll(in));
        } finally {
            // disconnect runs after the reply is fully read, and also when writing or reading
            // throws.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // getErrorStream can return null when there is no body, and that case yields an empty
        // array.
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1.
                for (int n; (n = stream.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
