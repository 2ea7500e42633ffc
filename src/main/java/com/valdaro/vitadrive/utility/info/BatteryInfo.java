/*
 * Holds no state: an empty Serializable class with only a no-argument constructor.
 */
package com.valdaro.vitadrive.utility.info;

import java.io.Serializable;

public class BatteryInfo implements Serializable {

    public BatteryInfo() {
    }
}
