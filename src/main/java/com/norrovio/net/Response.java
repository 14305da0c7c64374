/*
 * Holds one answer's HTTP status and raw body bytes; getStringBody decodes those bytes with a
 * caller-named charset, throwing for unsupported charset names.
 */
package com.norrovio.net;

import java.io.UnsupportedEncodingException;

/**
 * HTTP status and raw body of one answer.
 */
public class Response {

    public int status;
    private final byte[] body;

    public Response(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }

    public String getStringBody(String charset) throws UnsupportedEncodingException {
        return new String(body, charset);
    }
}
