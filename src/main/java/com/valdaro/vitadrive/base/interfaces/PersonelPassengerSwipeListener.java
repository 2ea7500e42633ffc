/*
 * Reports a swipe on a passenger row with its section and action.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface PersonelPassengerSwipeListener {
    void onPersonelPassengerSwipeListener(int position, int sectionPosition, int action);
}
