/*
 * Read-only result holding a boolean status and six strings: title, plate, capacity, message,
 * bottom_message and status_message. Capacity is kept as text, so using it as a number needs
 * parsing by the caller; status is false until filled.
 */
package com.valdaro.vitadrive.rest.model;

public class QrDataResponseModel {
    private boolean status;
    private String title;
    private String plate;
    private String capacity;
    private String message;
    private String bottom_message;
    private String status_message;

    public boolean isStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getPlate() {
        return plate;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getMessage() {
        return message;
    }

    public String getBottom_message() {
        return bottom_message;
    }

    public String getStatus_message() {
        return status_message;
    }
}
