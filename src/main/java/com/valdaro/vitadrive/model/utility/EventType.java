/*
 * Three kinds of change to a record: added, updated or deleted.
 */
package com.valdaro.vitadrive.model.utility;

public enum EventType {
    ADDED,
    UPDATED,
    DELETED
}
