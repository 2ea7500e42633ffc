/*
 * Read-only pair of title and ledescription strings, each null until filled from outside this
 * class.
 */
package com.valdaro.vitadrive.rest.model;

public class NotificationResponseModel {
    private String title;
    private String ledescription;

    public String getTitle() {
        return title;
    }

    public String getLedescription() {
        return ledescription;
    }
}
