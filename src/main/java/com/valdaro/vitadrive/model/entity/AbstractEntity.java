/*
 * Gives subclasses a long id through GenericEntity's getter and setter; the id is 0 until setId is
 * called.
 */
package com.valdaro.vitadrive.model.entity;

public abstract class AbstractEntity implements GenericEntity {
    private long id;

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }
}
