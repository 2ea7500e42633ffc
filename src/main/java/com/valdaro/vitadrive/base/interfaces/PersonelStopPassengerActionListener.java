/*
 * Reports a passenger action by section position and row position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface PersonelStopPassengerActionListener {
    void onPersonelStopPassengerActionListener(int sectionPosition, int position);
}
