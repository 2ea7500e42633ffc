package com.valdaro.vitadrive.fragment.dialog.tutorial;

import com.valdaro.vitadrive.fragment.dialog.AbstractDialogFragment;

/** Base of the tutorial dialog and of its pages: each builds its view in initializeView. */
public abstract class AbstractTutorialDialogFragment extends AbstractDialogFragment {
}
