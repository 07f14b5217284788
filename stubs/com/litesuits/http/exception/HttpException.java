/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls.
 * Only the members the app uses.
 */
package com.litesuits.http.exception;

/**
 * A failed request: no network, an IO error, a status outside 2xx or a body that does not parse.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
