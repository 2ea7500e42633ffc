/*
 * Read-only pair of strings, work_hour and route, both null until filled.
 */
package com.valdaro.vitadrive.rest.model;

public class ShiftResponseModel {
    private String work_hour;
    private String route;

    public String getWork_hour() {
        return work_hour;
    }

    public String getRoute() {
        return route;
    }
}
