/*
 * Holds a list of user ids; the getter hands back the stored list itself, not a copy.
 */
package com.valdaro.vitadrive.model.entity;

import java.util.List;

public class DeviceSessionHistory {
    private List<Long> userIds;

    public DeviceSessionHistory() {
    }

    public List<Long> getUserIds() {
        return this.userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }
}
