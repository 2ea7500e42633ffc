/*
 * Holds a numeric id and a token set by callers; it has setters only, no getters.
 */
package com.valdaro.vitadrive.rest.model;

public class AuthDataModel {
    private long id;
    private String token;

    public void setId(long id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
