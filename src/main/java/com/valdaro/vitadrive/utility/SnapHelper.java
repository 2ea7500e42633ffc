package com.valdaro.vitadrive.utility;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Snaps a horizontal list one card at a time, like a pager (the daily work order cards on the home screen).
 */
public class SnapHelper extends PagerSnapHelper {
}
