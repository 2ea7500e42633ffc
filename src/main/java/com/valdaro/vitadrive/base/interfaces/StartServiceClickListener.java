/*
 * Reports a start-service click with a flag, the work order id and the order itself.
 */
package com.valdaro.vitadrive.base.interfaces;

import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrder;

public interface StartServiceClickListener {
    void onStartServiceClickListener(boolean startServiceClick, long dailyWorkOrderId, DailyWorkOrder dailyWorkOrder);
}
