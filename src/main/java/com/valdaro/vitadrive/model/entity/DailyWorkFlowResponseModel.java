/*
 * Holds a service summary and a list of items, with getters only. Nothing in the class sets the
 * fields, so any left unset read as null, or as 0 for the duration and distance.
 */
package com.valdaro.vitadrive.model.entity;

import com.valdaro.vitadrive.rest.model.DailyWorkFlowItem;

import java.util.List;

public class DailyWorkFlowResponseModel {
    private String serviceDescription;
    private String serviceType;
    private int totalDuration;
    private double totalDistance;
    private List<DailyWorkFlowItem> items;

    public String getServiceDescription() {
        return serviceDescription;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public List<DailyWorkFlowItem> getItems() {
        return items;
    }
}
