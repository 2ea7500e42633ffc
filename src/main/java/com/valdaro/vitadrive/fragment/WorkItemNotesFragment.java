/*
 * Shows a work item's note, a title plus its items rendered from HTML. newInstance stores the item
 * in the arguments and setupViews reads it back. updateWorkItemData can also be called directly on
 * a live fragment once the labels are bound.
 */
package com.valdaro.vitadrive.fragment;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.model.entity.workItem.WorkItem;
import com.valdaro.vitadrive.utility.HtmlTagHandler;
import com.valdaro.vitadrive.utility.StringUtil;

public class WorkItemNotesFragment extends AbstractFragment {
    public static final String TAG = WorkItemNotesFragment.class.getName();

    /**
     * Argument key for the parcelable WorkItem; the class-name prefix keeps it apart from the
     * detail fragment's key.
     */
    public static final String EXTRA_WORK_ITEM = WorkItemNotesFragment.class.getSimpleName() + "_extra_work_item";

    private TextView lblNoteTitle, lblNoteItems;

    public WorkItemNotesFragment() {
        super(R.layout.fragment_work_item_notes);
    }

    public static WorkItemNotesFragment newInstance(WorkItem workItem) {

        Log.e(TAG, "WorkItemNotesFragment");
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_WORK_ITEM, workItem);

        WorkItemNotesFragment workItemNotesFragment = new WorkItemNotesFragment();
        workItemNotesFragment.setArguments(bundle);
        return workItemNotesFragment;
    }

    @Override
    protected void initializeViews(View view) {
        lblNoteTitle = view.findViewById(R.id.lbl_note_title);
        lblNoteItems = view.findViewById(R.id.lbl_note_items);
    }

    @Override
    protected void setupViews() {
        // Without arguments both labels keep whatever the inflated layout gave them.
        if (getArguments() != null) {
            WorkItem incomingWorkItem = getArguments().getParcelable(EXTRA_WORK_ITEM);
            updateWorkItemData(incomingWorkItem);
        }
    }

    public void updateWorkItemData(WorkItem workItem) {
        // An item without a note leaves both labels untouched, so a fragment updated this way
        // keeps the previous item's note.
        if (workItem.getWorkItemNote() != null) {
            lblNoteTitle.setText(workItem.getWorkItemNote().getTitle());
            // StringUtil turns the items into an HTML string. Html.fromHtml parses it with no
            // image getter and passes any tags it does not handle itself to HtmlTagHandler.
            lblNoteItems.setText(Html.fromHtml(StringUtil.getHtmlUnOrderedList(workItem.getWorkItemNote().getItems()), null, new HtmlTagHandler()));
        }
    }
}
