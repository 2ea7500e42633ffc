/*
 * Describes a pinned location for a request: a ServiceLocationRequestModel point, title,
 * description, owner id and phone number, all set through setters with nothing read back here;
 * StopStatusesRequestModel holds one of these.
 */
package com.valdaro.vitadrive.rest.model;

public class PinLocationRequestModel {
    private ServiceLocationRequestModel location;
    private String title;
    private String description;
    private long ownerId;
    private String phoneNumber;

    public void setLocation(ServiceLocationRequestModel location) {
        this.location = location;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
