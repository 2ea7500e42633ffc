/*
 * Reports a tapped passenger position together with the list of stop statuses it belongs to.
 */
package com.valdaro.vitadrive.base.interfaces;

import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;

import java.util.List;

public interface PersonelStopPassengerClickInterface {
    void onPersonelStopPassengerClickInterface(int position, List<ResultStopStatus> stopStatuses);
}
