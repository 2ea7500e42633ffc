/*
 * Declares no fields or methods beyond an empty public constructor.
 */
package com.valdaro.vitadrive.model.entity;

public class LocationInfo {

    public LocationInfo() {
    }
}
