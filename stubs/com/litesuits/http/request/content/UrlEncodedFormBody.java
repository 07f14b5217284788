/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (new UrlEncodedFormBody(params) with a HashMap<String, String>). Only the members the app uses.
 */
package com.litesuits.http.request.content;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * application/x-www-form-urlencoded body in UTF-8; a null value is sent as an empty one.
 */
public class UrlEncodedFormBody extends HttpBody {
    private static final String CHARSET = "UTF-8";
    private final String content;

    public UrlEncodedFormBody(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        content = sb.toString();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public byte[] getBytes() {
        try {
            return content.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return content;
    }
}
