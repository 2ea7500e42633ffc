/*
 * Collects the result of a work order for sending: two long ids, a ResultStatus, a shift string, a
 * QR-finished flag and two lists of stop status models. Callers fill it through setters, and only
 * the id can be read back.
 */
package com.valdaro.vitadrive.rest.model;

import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStatus;

import java.util.List;

public class DailyWorkOrderResultRequestModel {
    /**
     * id is public as well as having a getter and setter, so code can change it without going
     * through setId.
     */
    public long id;
    private long workItemId;
    private ResultStatus status;
    private String shift;
    private boolean finishedQr;
    private List<StopStatusesRequestModel> stopStatuses;
    private List<PassengerStopStatusesRequestModel> passengerStopStatuses;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setWorkItemId(long workItemId) {
        this.workItemId = workItemId;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    public void setFinishedQr(boolean finishedQr) {
        this.finishedQr = finishedQr;
    }

    public void setStopStatuses(List<StopStatusesRequestModel> stopStatuses) {
        this.stopStatuses = stopStatuses;
    }

    public void setPassengerStopStatuses(List<PassengerStopStatusesRequestModel> passengerStopStatuses) {
        this.passengerStopStatuses = passengerStopStatuses;
    }
}
