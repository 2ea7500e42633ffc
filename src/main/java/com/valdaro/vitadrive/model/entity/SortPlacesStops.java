/*
 * Comparator over DailyWorkOrder items that also offers a great-circle distance helper; the
 * constructor stores a reference time in currentTime.
 */
package com.valdaro.vitadrive.model.entity;

import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;

import java.util.Comparator;

public class SortPlacesStops implements Comparator<DailyWorkOrder> {
    long currentTime;

    public SortPlacesStops(long currentTime) {
        this.currentTime = currentTime;
    }

    // Haversine distance in meters; coordinates are expected in radians
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        // asin of the square-rooted haversine sum gives half the central angle, which is doubled
        // and multiplied by 6.378137E06. Example: lat 0 to 0 and lng 0 to 0.001 gives
        // asin(0.0005)·2·6378137 ≈ 6378.
        return Math.asin(Math.sqrt(Math.pow(Math.sin((lat2 - lat1) / 2.0), 2.0)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2.0), 2.0))) * 2.0 * 6.378137E06;
    }

    @Override
    public int compare(DailyWorkOrder studentDailyWorkOrder, DailyWorkOrder otherDailyWorkOrder) {
        long first = studentDailyWorkOrder.getStartTime();
        long second = otherDailyWorkOrder.getStartTime();
        return 0;
    }
}
