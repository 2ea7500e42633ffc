/*
 * Holds a notification's user id, title, description, priority and popup flag on top of the
 * inherited id, and carries them through a Parcel. Only getters are offered, and userId has none,
 * so values arrive through the Parcel constructor.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification extends AbstractEntity implements Parcelable {
    private long userId;
    private String title;
    private String description;
    private Priority priority;
    private boolean popup;

    public Notification() {
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public boolean isPopup() {
        return this.popup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeLong(this.userId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // The enum goes in as its ordinal, with -1 for null. For example, the enum's second
        // constant is written as 1 and read back as Priority.values()[1], so writer and reader
        // need the same Priority order.
        dest.writeInt(this.priority == null ? -1 : this.priority.ordinal());
        dest.writeByte(this.popup ? (byte) 1 : (byte) 0);
    }

    protected Notification(Parcel in) {
        this.setId(in.readLong());
        this.userId = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        int tmpPriority = in.readInt();
        this.priority = tmpPriority == -1 ? null : Priority.values()[tmpPriority];
        // Any nonzero byte reads as true, the inverse of the 1/0 written by writeToParcel.
        this.popup = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
