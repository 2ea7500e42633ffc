/*
 * Write-only request carrying a qr_code string, the position as lat and lng strings rather than
 * numbers, and a long driverid.
 */
package com.valdaro.vitadrive.rest.model;

public class QRRequestItem {
    private String qr_code;
    private String lat;
    private String lng;
    private long driverid;

    public void setQr_code(String qr_code) {
        this.qr_code = qr_code;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setDriverid(long driverid) {
        this.driverid = driverid;
    }
}
