/*
 * Read-only record of one calendar entry: company name, a ServiceType, service number, description
 * and a boolean status; with no setters or constructor arguments, fields stay at their defaults
 * unless filled from outside this class.
 */
package com.valdaro.vitadrive.rest.model;

import com.valdaro.vitadrive.model.entity.ServiceType;

public class DailyCalendarLog {
    private String companyName;
    private ServiceType serviceType;
    private String serviceNumber;
    private String description;
    private boolean status;

    public String getCompanyName() {
        return companyName;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public String getDescription() {
        return description;
    }

    public boolean isStatus() {
        return status;
    }
}
