/*
 * Reports a tap on the work item at a given position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface WorkItemClick {
    void onWorkItemClick(int position);
}
