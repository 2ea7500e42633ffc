/*
 * Single-method callback that reports a user delete tap by list position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface AccountSelectionUserDeleteClick {
    void onAccountSelectionUserDeleteClick(int position);
}
