/*
 * Hosts a WorkItemRoutePreviewFragment for the work item passed under EXTRA_WORK_ITEM, which is
 * the key WorkItemDescriptionActivity's route button uses. The fragment is added to
 * fragment_container when views are initialized.
 */
package com.valdaro.vitadrive.activity;

import android.util.Log;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.fragment.WorkItemRoutePreviewFragment;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;

public class WorkItemRoutePreviewActivity extends AbstractActivity {
    public static final String TAG = WorkItemRoutePreviewActivity.class.getName();
    public static final String EXTRA_WORK_ITEM = WorkItemRoutePreviewActivity.class.getSimpleName() + "_extra_work";

    public WorkItemRoutePreviewActivity() {
        super(R.layout.activity_work_item_route_preview);
    }

    @Override
    protected void initializeViews() {
        Log.e(TAG, "WorkItemRoutePreviewActivity");
        WorkItem workItem = getIntent().getParcelableExtra(EXTRA_WORK_ITEM);
        // The fragment is added, not replaced, so each run of initializeViews adds another copy to
        // the container.
        beginTransaction()
                .add(R.id.fragment_container, WorkItemRoutePreviewFragment.newInstance(workItem))
                .commit();
    }
}
