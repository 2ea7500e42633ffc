/*
 * Reports a click on a list row with its view and position.
 */
package com.valdaro.vitadrive.base.interfaces;

import android.view.View;

public interface RecyclerViewClickListener {
    void recyclerViewListClicked(View v, int position);
}
