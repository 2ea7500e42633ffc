/*
 * Pairs a token with a user id kept as a String, both set through setters only.
 */
package com.valdaro.vitadrive.model.entity;

public class NotificationModel {
    private String token;
    private String userId;

    public NotificationModel() {
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
