/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (anonymous subclasses such as new JsonAbsRequest<BaseResponse<IsbnBook>>(url){}). Only the members
 * the app uses.
 */
package com.litesuits.http.request;

import com.litesuits.http.HttpConfig;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A request whose JSON body is parsed into T. T is read from the subclass's generic superclass,
 * so it must be created as a subclass (the app uses anonymous ones: {@code new JsonAbsRequest<X>(url){}}).
 */
public abstract class JsonAbsRequest<T> extends AbstractRequest<T> {
    private final Type resultType;

    public JsonAbsRequest(String uri) {
        super(uri);
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            resultType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        } else {
            resultType = Object.class;
        }
    }

    @Override
    public T parseResult(String body, HttpConfig config) {
        return config.getJsonConvertor().toObject(body, resultType);
    }
}
