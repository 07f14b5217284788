/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (utils/CommonUtil builds one with the setters below). Only the members the app uses.
 */
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.GsonImpl;
import com.litesuits.http.impl.huc.HttpUrlClient;

/**
 * Settings of a LiteHttp, built by LiteHttp.build(context)...create().
 */
public class HttpConfig {
    private final Context context;
    private HttpUrlClient httpClient = new HttpUrlClient();
    private GsonImpl jsonConvertor = new GsonImpl();
    private boolean debugged;
    // Kept because the app sets it; nothing in the app reads traffic statistics.
    private boolean doStatistics;
    // Checked before each request (Network.isConnectedOrConnecting); under Robolectric the
    // ConnectivityManager shadow reports a connected network unless the host changes it.
    private boolean detectNetwork;
    private String userAgent;
    private int socketTimeout = 20000;
    private int connectTimeout = 20000;

    HttpConfig(Context context) {
        this.context = context;
    }

    public LiteHttp create() {
        return new LiteHttp(this);
    }

    public Context getContext() {
        return context;
    }

    public HttpUrlClient getHttpClient() {
        return httpClient;
    }

    public HttpConfig setHttpClient(HttpUrlClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public GsonImpl getJsonConvertor() {
        return jsonConvertor;
    }

    public HttpConfig setJsonConvertor(GsonImpl jsonConvertor) {
        this.jsonConvertor = jsonConvertor;
        return this;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public HttpConfig setDebugged(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    public HttpConfig setDoStatistics(boolean doStatistics) {
        this.doStatistics = doStatistics;
        return this;
    }

    public boolean isDetectNetwork() {
        return detectNetwork;
    }

    public HttpConfig setDetectNetwork(boolean detectNetwork) {
        this.detectNetwork = detectNetwork;
        return this;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public HttpConfig setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public HttpConfig setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HttpConfig setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }
}
