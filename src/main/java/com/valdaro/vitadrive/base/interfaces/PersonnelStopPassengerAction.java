/*
 * Reports an action with its daily work order result and a position.
 */
package com.valdaro.vitadrive.base.interfaces;

import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;

public interface PersonnelStopPassengerAction {
    void onPersonnelStopPassengerAction(DailyWorkOrderResult dailyWorkOrderResult, int position);
}
