/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (utils/CommonUtil, Common/Account and the screens). Only the members the app uses.
 */
package com.litesuits.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.network.Network;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on a background thread and hands the result to the request's HttpListener on the
 * main thread: onStart, then onSuccess or onFailure, then onEnd.
 */
public class LiteHttp {
    public static final String TAG = "LiteHttp";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "lite-http");
            t.setDaemon(true);
            return t;
        }
    });

    private final HttpConfig config;

    LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static HttpConfig build(Context context) {
        return new HttpConfig(context);
    }

    public HttpConfig getConfig() {
        return config;
    }

    public <T> void executeAsync(final AbstractRequest<T> request) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final HttpListener<T> listener = request.getHttpListener();
        final Response<T> response = new Response<T>(request);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(request);
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpException failure = null;
                try {
                    if (config.isDetectNetwork() && config.getContext() != null
                            && !Network.isConnectedOrConnecting(config.getContext())) {
                        // A missing connection surfaces here as a plain HttpException carrying
                        // only a message; lite-http itself reports it as HttpNetException, its
                        // network-error subclass of HttpException, so code in this app cannot tell
                        // this case from other failures by type.
                        throw new HttpException("network is not connected");
                    }
                    String body = config.getHttpClient().execute(config, request, response);
                    response.setResult(request.parseResult(body, config));
                } catch (HttpException e) {
                    failure = e;
                } catch (Exception e) {
                    failure = new HttpException(e);
                }
                response.setException(failure);
                if (config.isDebugged()) {
                    Log.d(TAG, response.toString());
                }
                if (listener == null) {
                    return;
                }
                final HttpException e = failure;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            listener.onSuccess(response.getResult(), response);
                        } else {
                            listener.onFailure(e, response);
                        }
                        listener.onEnd(response);
                    }
                });
            }
        });
    }
}
