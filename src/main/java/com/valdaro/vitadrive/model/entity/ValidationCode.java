/*
 * Holds one code string, which can be read but not set through this class.
 */
package com.valdaro.vitadrive.model.entity;

public class ValidationCode {
    private String code;

    public ValidationCode() {
    }

    public String getCode() {
        return this.code;
    }
}
