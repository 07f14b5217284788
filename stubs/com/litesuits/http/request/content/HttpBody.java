/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls.
 * Only the members the app uses.
 */
package com.litesuits.http.request.content;

/**
 * The bytes a request sends, with their content type.
 */
public abstract class HttpBody {

    public abstract String getContentType();

    public abstract byte[] getBytes();
}
