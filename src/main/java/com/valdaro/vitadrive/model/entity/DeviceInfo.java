/*
 * Holds one snapshot of a device's state (its id, battery and traffic info objects, a Wi-Fi
 * connection flag and a timestamp) as a plain bean with one getter and one setter per field and no
 * logic of its own.
 */
package com.valdaro.vitadrive.model.entity;

import com.valdaro.vitadrive.utility.info.BatteryInfo;
import com.valdaro.vitadrive.utility.info.InternetTrafficInfo;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only when the BatteryInfo and InternetTrafficInfo
 * objects it references are themselves serializable or null; otherwise writeObject throws
 * NotSerializableException.
 */
public class DeviceInfo implements Serializable {
    private String deviceId;
    private BatteryInfo batteryInfo;
    private InternetTrafficInfo internetTrafficInfo;
    private boolean wiFiConnected;
    private long timestamp;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public InternetTrafficInfo getInternetTrafficInfo() {
        return internetTrafficInfo;
    }

    public void setInternetTrafficInfo(InternetTrafficInfo internetTrafficInfo) {
        this.internetTrafficInfo = internetTrafficInfo;
    }

    public boolean isWiFiConnected() {
        return wiFiConnected;
    }

    public void setWiFiConnected(boolean wiFiConnected) {
        this.wiFiConnected = wiFiConnected;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
