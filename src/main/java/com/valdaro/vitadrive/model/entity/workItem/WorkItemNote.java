/*
 * Holds a note made of a title and a list of string items, and sends both through an Android
 * Parcel: the title as a string, then the items as a string list, read back in that order by the
 * Parcel constructor behind CREATOR.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class WorkItemNote implements Parcelable {
    private String title;
    private List<String> items;

    public WorkItemNote() {
    }

    public String getTitle() {
        return this.title;
    }

    public List<String> getItems() {
        return this.items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeStringList(this.items);
    }

    protected WorkItemNote(Parcel in) {
        this.title = in.readString();
        // A null items list comes back as null, and an empty one as an empty list.
        this.items = in.createStringArrayList();
    }

    public static final Parcelable.Creator<WorkItemNote> CREATOR = new Parcelable.Creator<WorkItemNote>() {
        @Override
        public WorkItemNote createFromParcel(Parcel source) {
            return new WorkItemNote(source);
        }

        @Override
        public WorkItemNote[] newArray(int size) {
            return new WorkItemNote[size];
        }
    };
}
