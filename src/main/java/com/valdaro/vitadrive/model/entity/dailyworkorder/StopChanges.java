/*
 * Pairs a stop name with an added flag and carries both through an Android Parcel, where the
 * Parcel constructor behind CREATOR rebuilds them.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

public class StopChanges implements Parcelable {
    private String name;
    private boolean added;

    public StopChanges() {
    }

    public String getName() {
        return this.name;
    }

    public boolean isAdded() {
        return this.added;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The flag travels as one byte, 1 for true and 0 for false, and the reading constructor
        // treats any nonzero byte as true, so both sides must keep the byte after the name.
        dest.writeByte(this.added ? (byte) 1 : (byte) 0);
    }

    protected StopChanges(Parcel in) {
        this.name = in.readString();
        this.added = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StopChanges> CREATOR = new Parcelable.Creator<StopChanges>() {
        @Override
        public StopChanges createFromParcel(Parcel source) {
            return new StopChanges(source);
        }

        @Override
        public StopChanges[] newArray(int size) {
            return new StopChanges[size];
        }
    };
}
