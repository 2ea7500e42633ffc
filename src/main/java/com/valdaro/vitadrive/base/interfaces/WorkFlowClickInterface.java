/*
 * Three row actions, each given a section position and an item position.
 */
package com.valdaro.vitadrive.base.interfaces;

public interface WorkFlowClickInterface {
    void onSiradakiIsAction(int sectionPosition, int itemPosition);

    void onServisSaatiAction(int sectionPosition, int itemPosition);

    void onBaslayacakAction(int sectionPosition, int itemPosition);
}
