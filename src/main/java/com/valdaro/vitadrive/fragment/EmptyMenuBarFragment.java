/*
 * Fragment that only inflates the empty menu bar layout through AbstractFragment and adds no hooks
 * or behaviour of its own.
 */
package com.valdaro.vitadrive.fragment;

import com.valdaro.vitadrive.R;

public class EmptyMenuBarFragment extends AbstractFragment {
    public static final String TAG = EmptyMenuBarFragment.class.getName();

    public EmptyMenuBarFragment() { super( R.layout.fragment_empty_menu_bar ); }

    public static EmptyMenuBarFragment newInstance () {
        EmptyMenuBarFragment fragment = new EmptyMenuBarFragment();
        return fragment;
    }
}
