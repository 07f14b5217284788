/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (utils/CommonUtil sets it as the JSON convertor). Only the members the app uses.
 */
package com.litesuits.http.data;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Turns a response body into the request's result type with Gson.
 */
public class GsonImpl {
    private final Gson gson = new Gson();

    public <T> T toObject(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
