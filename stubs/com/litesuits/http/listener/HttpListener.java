/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls.
 * Only the members the app uses.
 */
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

/**
 * Request callbacks, all run on the main thread: onStart, then onSuccess or onFailure, then onEnd.
 */
public abstract class HttpListener<T> {

    public void onStart(AbstractRequest<T> request) {
    }

    public void onSuccess(T data, Response<T> response) {
    }

    public void onFailure(HttpException e, Response<T> response) {
    }

    public void onEnd(Response<T> response) {
    }
}
