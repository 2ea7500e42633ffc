/*
 * Package-private contract for entities that expose a settable long id.
 */
package com.valdaro.vitadrive.model.entity;

interface GenericEntity {
    long getId();

    void setId(long id);
}
