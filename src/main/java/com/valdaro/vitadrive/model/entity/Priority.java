/*
 * Three urgency levels, each tied to a hex color string and a raw sound resource id that the
 * getters return unchanged.
 */
package com.valdaro.vitadrive.model.entity;

import com.valdaro.vitadrive.R;

public enum Priority {
    LOW("#0cce6b", R.raw.low),
    MEDIUM("#f9c032", R.raw.medium),
    HIGH("#f01e3c", R.raw.high);

    private String color;

    private int sound;

    Priority(String color, int sound) {
        this.color = color;
        this.sound = sound;
    }

    public String getColor() {
        return color;
    }

    public int getSound() {
        return sound;
    }
}
