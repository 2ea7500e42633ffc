/*
 * Holds an id, a user id and a boolean status, fixed by the one constructor, with no setters or
 * getters.
 */
package com.valdaro.vitadrive.rest.model;

public class WorkOfferStatusRequestModel {
    private long id;
    private long userId;
    private boolean status;

    public WorkOfferStatusRequestModel(long id, long userId, boolean status) {
        this.id = id;
        this.userId = userId;
        this.status = status;
    }
}
