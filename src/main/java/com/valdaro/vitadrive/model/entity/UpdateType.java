/*
 * Two constants that mark an update as MANDATORY or OPTIONAL.
 */
package com.valdaro.vitadrive.model.entity;

public enum UpdateType {
    MANDATORY,
    OPTIONAL
}
