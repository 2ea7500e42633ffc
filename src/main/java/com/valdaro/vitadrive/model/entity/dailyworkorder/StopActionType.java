/*
 * Lists four stop action kinds as plain constants carrying no data.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

public enum StopActionType {

    ONE_BY_ONE,

    MULTIPLE,

    IGNORE,

    TRANSFER
}
