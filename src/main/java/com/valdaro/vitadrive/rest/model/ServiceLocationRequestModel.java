/*
 * Write-only point with latitude and longitude as floats, used inside PinLocationRequestModel.
 */
package com.valdaro.vitadrive.rest.model;

public class ServiceLocationRequestModel {
    private float latitude;
    private float longitude;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
