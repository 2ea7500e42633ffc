/*
 * Collects user and work order ids, two texts, a timestamp and a Location through setters only.
 * Nothing here reads them back, and unset ids and timestamp stay 0.
 */
package com.valdaro.vitadrive.model.entity;

public class Help {
    private long userId;
    private long dailyWorkOrderId;
    private String text;
    private String crashesText;
    private long timestamp;
    private Location location;

    public Help() {
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setDailyWorkOrderId(long dailyWorkOrderId) {
        this.dailyWorkOrderId = dailyWorkOrderId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCrashesText(String crashesText) {
        this.crashesText = crashesText;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
