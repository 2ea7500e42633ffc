/*
 * Reports a tap on a stop's option button by position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface PersonelStopOptionButtonClickInterface {
    void onPersonelStopOptionButtonClickInterface(int position);
}
