/*
 * Describes the status of one passenger stop for a request: title, description, a StopStatus, a
 * count of added passengers, a Location and nested StopStatusesRequestModel entries.
 */
package com.valdaro.vitadrive.rest.model;

import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;

import java.util.List;

public class PassengerStopStatusesRequestModel {
    private String title;
    private String description;
    private StopStatus passengerStopStatus;
    /**
     * An int, so it starts at 0 when never set and has no null state.
     */
    private int addedPassengerCount;
    private Location location;
    /**
     * Nests the same stop status model that DailyWorkOrderResultRequestModel also holds at its top
     * level.
     */
    private List<StopStatusesRequestModel> stopStatuses;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPassengerStopStatus(StopStatus passengerStopStatus) {
        this.passengerStopStatus = passengerStopStatus;
    }

    public void setAddedPassengerCount(int addedPassengerCount) {
        this.addedPassengerCount = addedPassengerCount;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setStopStatuses(List<StopStatusesRequestModel> stopStatuses) {
        this.stopStatuses = stopStatuses;
    }
}
