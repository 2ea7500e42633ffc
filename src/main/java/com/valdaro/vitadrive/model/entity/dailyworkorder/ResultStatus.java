/*
 * Names the statuses a daily work order result can hold, each paired with a layout value and a
 * text resource id that are read through getters. Every constant currently carries -1 and
 * R.string.empty.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import com.valdaro.vitadrive.R;

/**
 * Declaration order matters: DailyWorkOrderResult parcels a status as its ordinal and restores it
 * through values(), so inserting or moving a constant changes that mapping.
 */
public enum ResultStatus {

    INITIAL (-1, R.string.empty),

    WAITING_FOR_START_TIME_VALIDATION (-1, R.string.empty),

    WAITING_FOR_START_LOCATION_VALIDATION (-1, R.string.empty),

    WAITING_FOR_START_ATTENDANCE_RECORD_VALIDATION (-1, R.string.empty),

    READY_FOR_STARTED_WITH_ONE_BY_ONE (-1, R.string.empty),

    READY_FOR_STARTED_WITH_MULTIPLE (-1, R.string.empty),

    READY_FOR_STARTED_WITH_TRANSFER (-1, R.string.empty),

    READY_FOR_STARTED (-1, R.string.empty),

    STARTED_WITH_ONE_BY_ONE_GET_IN (-1, R.string.empty),

    STARTED_WITH_TRANSFER_GET_IN (-1, R.string.empty),

    STARTED_WITH_MULTIPLE_GET_IN (-1, R.string.empty),

    STARTED (-1, R.string.empty),

    WAITING_FOR_FINISH_LOCATION_VALIDATION (-1, R.string.empty),

    WAITING_FOR_FINISH_TIME_VALIDATION (-1, R.string.empty),

    READY_FOR_MULTIPLE_GET_OFF_FINISH (-1, R.string.empty),

    READY_FOR_ONE_BY_ONE_GET_OFF_FINISH (-1, R.string.empty),

    READY_FOR_TRANSFER_GET_OFF_FINISH (-1, R.string.empty),

    FINISHED (-1, R.string.empty);

    private final int layout;

    private final int text;

    ResultStatus(int layout, int text) {
        this.layout = layout;
        this.text = text;
    }

    public int getLayout() {
        return layout;
    }

    public int getText() {
        return text;
    }
}
