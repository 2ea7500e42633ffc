/*
 * Holds no state: an empty Serializable class with only a no-argument constructor.
 */
package com.valdaro.vitadrive.utility.info;

import java.io.Serializable;

public class InternetTrafficInfo implements Serializable {

    public InternetTrafficInfo() {
    }
}
