/*
 * Write-only model with two long ids, id and userId, an int lateSpan, an int rejectType, and
 * driver name, phone and plate as strings; it has setters only, so nothing in this class reads the
 * values back.
 */
package com.valdaro.vitadrive.rest.model;

public class DelayRequestModel {
    private long id;
    private long userId;
    private int lateSpan;
    private String driverName;
    private String driverPhone;
    private String plate;
    private int rejectType;

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLateSpan(int lateSpan) {
        this.lateSpan = lateSpan;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setRejectType(int rejectType) {
        this.rejectType = rejectType;
    }
}
