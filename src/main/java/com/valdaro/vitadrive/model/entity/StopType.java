/*
 * Three constants classifying a point as START, WAYPOINT or STOP.
 */
package com.valdaro.vitadrive.model.entity;

public enum StopType {
    START,
    WAYPOINT,
    STOP
}
