/*
 * Generic wrapper pairing an int status code with a payload of type T.
 */
package com.valdaro.vitadrive.rest.model;

public class RESTResponse<T> {
    private int statusCode;
    private T data;

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
