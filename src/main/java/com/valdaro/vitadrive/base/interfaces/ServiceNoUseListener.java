/*
 * Reports a row position together with that stop's StopStatus.
 */
package com.valdaro.vitadrive.base.interfaces;

import com.valdaro.vitadrive.model.entity.dailyworkorder.StopStatus;

public interface ServiceNoUseListener {
    void onServiceNoUseListener(int position, StopStatus stopStatus);
}
