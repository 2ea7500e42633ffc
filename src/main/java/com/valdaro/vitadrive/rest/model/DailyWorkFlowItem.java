/*
 * Read-only record of work hours as three strings, start, end and the hour itself, plus an int
 * status; values stay null and 0 until filled from outside.
 */
package com.valdaro.vitadrive.rest.model;

public class DailyWorkFlowItem {
    private String workHourStart;
    private String workHourEnd;
    private String workHour;
    private int status;

    public String getWorkHourStart() {
        return workHourStart;
    }

    public String getWorkHourEnd() {
        return workHourEnd;
    }

    public String getWorkHour() {
        return workHour;
    }

    public int getStatus() {
        return status;
    }
}
