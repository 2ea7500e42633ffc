/*
 * Callback that passes a clicked item's position to its listener.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface ItemClickPutPosition {
    void onItemClickPutPosition(int position);
}
