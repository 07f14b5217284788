/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (utils/CommonUtil sets it as the request engine). Only the members the app uses.
 */
package com.litesuits.http.impl.huc;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request over HttpURLConnection and returns the body text.
 */
public class HttpUrlClient {

    /**
     * @return the response body; a status outside 2xx throws HttpException
     */
    public String execute(HttpConfig config, AbstractRequest<?> request, Response<?> response)
            throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUri()).openConnection();
        try {
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getSocketTimeout());
            conn.setRequestMethod(request.getMethod().getMethodName());
            if (config.getUserAgent() != null) {
                conn.setRequestProperty("User-Agent", config.getUserAgent());
            }
            HttpBody body = request.getHttpBody();
            if (body != null) {
                byte[] bytes = body.getBytes();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body.getContentType());
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            response.setHttpStatus(code, conn.getResponseMessage());
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : read(in, charsetOf(conn.getContentType()));
            response.setRawString(text);
            if (code < 200 || code > 299) {
                // Any status outside 2xx ends as a plain HttpException here; lite-http instead
                // uses HttpServerException, a subclass of HttpException, for rejected or failed
                // server responses.
                throw new HttpException("HTTP " + code + " " + conn.getResponseMessage());
            }
            return text;
        } finally {
            conn.disconnect();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static String read(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), charset);
        } finally {
            in.close();
        }
    }
}
