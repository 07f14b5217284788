/*
 * Stand-in for the litesuits lite-http library (com.litesuits.http), written from this app's calls
 * (the app posts with HttpMethods.Post). Only the members the app uses.
 */
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get("GET"),
    Post("POST"),
    Put("PUT"),
    Delete("DELETE");

    private final String methodName;

    HttpMethods(String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
