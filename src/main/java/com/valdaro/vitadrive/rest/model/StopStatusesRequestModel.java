/*
 * Pairs a PinLocationRequestModel with a stop status given as a plain string, not the StopStatus
 * type used in PassengerStopStatusesRequestModel.
 */
package com.valdaro.vitadrive.rest.model;

public class StopStatusesRequestModel {
    private PinLocationRequestModel pinLocation;
    private String stopStatus;

    public void setPinLocation(PinLocationRequestModel pinLocation) {
        this.pinLocation = pinLocation;
    }

    public void setStopStatus(String stopStatus) {
        this.stopStatus = stopStatus;
    }
}
