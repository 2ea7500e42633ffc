/*
 * Implemented by OfferedWorkItemsMenuBarActivity; the position indexes its sorted offer list.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface OfferedWorkItemClick {
    void onOfferedWorkItemClick(int position);
}
