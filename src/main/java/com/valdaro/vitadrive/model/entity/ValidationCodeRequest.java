/*
 * Carries a user id and a phone number, set through setters, with no getters in this class.
 */
package com.valdaro.vitadrive.model.entity;

public class ValidationCodeRequest {
    private long userId;
    private String phoneNumber;

    public ValidationCodeRequest() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
