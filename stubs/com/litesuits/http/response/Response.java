/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (getResult(), toString() in logs). Only the members the app uses.
 */
package com.litesuits.http.response;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;

/**
 * What came back for one request: status, body text, parsed result or the failure.
 */
public class Response<T> {
    private final AbstractRequest<T> request;
    private int httpStatusCode;
    private String httpStatusMessage;
    private String rawString;
    private T result;
    private HttpException exception;

    public Response(AbstractRequest<T> request) {
        this.request = request;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setHttpStatus(int code, String message) {
        this.httpStatusCode = code;
        this.httpStatusMessage = message;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setException(HttpException exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "Response{" +
                "request=" + request +
                ", status=" + httpStatusCode + " " + httpStatusMessage +
                ", body=" + rawString +
                ", result=" + result +
                ", exception=" + exception +
                '}';
    }
}
