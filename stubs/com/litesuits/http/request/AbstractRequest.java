/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls.
 * Only the members the app uses.
 */
package com.litesuits.http.request;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

/**
 * One request: url, method, body and listener. The setters return the request itself, typed as the
 * caller's target, so they chain and also assign to a raw JsonAbsRequest.
 */
public abstract class AbstractRequest<T> {
    private final String uri;
    private HttpMethods method = HttpMethods.Get;
    private HttpListener<T> httpListener;
    private HttpBody httpBody;

    protected AbstractRequest(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public HttpMethods getMethod() {
        return method;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setMethod(HttpMethods method) {
        this.method = method;
        return (S) this;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpListener(HttpListener<T> httpListener) {
        this.httpListener = httpListener;
        return (S) this;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
        return (S) this;
    }

    /**
     * Turns the response body into the result handed to onSuccess.
     */
    public abstract T parseResult(String body, HttpConfig config);

    @Override
    public String toString() {
        return method + " " + uri;
    }
}
