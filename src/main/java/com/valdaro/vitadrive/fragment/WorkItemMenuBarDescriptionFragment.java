/*
 * Shows the date and the time in two TextClock views from the layout, which keep their own text
 * current; the fragment only binds them and sets both to the exo_semibold font.
 */
package com.valdaro.vitadrive.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextClock;

import androidx.core.content.res.ResourcesCompat;

import com.valdaro.vitadrive.R;

public class WorkItemMenuBarDescriptionFragment extends AbstractFragment {

    public static final String TAG = WorkItemMenuBarDescriptionFragment.class.getName();

    private TextClock textDate, textClock;

    public WorkItemMenuBarDescriptionFragment() {
        super(R.layout.fragment_work_item_menu_bar_description);
    }

    public static WorkItemMenuBarDescriptionFragment newInstance() {
        Log.e(TAG, "WorkTemMenuBarDescriptionFragment");
        return new WorkItemMenuBarDescriptionFragment();
    }

    @Override
    protected void initializeViews(View view) {
        textDate = view.findViewById(R.id.textDate);
        textClock = view.findViewById(R.id.textClock);
    }

    @Override
    protected void setupViews() {
        // Fonts are applied here, after initializeViews has bound both clocks; the hosting
        // activity is the context used to load the font resource.
        textDate.setTypeface(ResourcesCompat.getFont(getBaseActivity(), R.font.exo_semibold));
        textClock.setTypeface(ResourcesCompat.getFont(getBaseActivity(), R.font.exo_semibold));
    }

}
