/*
 * Holds a user id, a device id, a login flag and a timestamp, with plain getters and setters.
 * Nothing here checks the values or ties them together, and unset numbers stay 0.
 */
package com.valdaro.vitadrive.model.entity;

public class SessionEvent {
    private long userId;
    private String deviceId;
    private boolean login;
    private long timestamp;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
