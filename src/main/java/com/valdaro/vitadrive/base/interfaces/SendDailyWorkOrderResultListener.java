/*
 * Callback that receives one DailyWorkOrderResult per call to be sent.
 */
package com.valdaro.vitadrive.base.interfaces;

import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;

public interface SendDailyWorkOrderResultListener {
    void onSendDailyWorkOrderResult(DailyWorkOrderResult dailyWorkOrderResult);
}
