/*
 * Reports a redo tap for the row at a given position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface RedoClick {
    void onRedoClick(int position);
}
