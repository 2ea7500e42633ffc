/*
 * Holds one text message and carries it between Android components as a Parcelable: writeToParcel
 * writes the single string, and the Parcel constructor, reached through CREATOR, reads it back.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

public class Notification implements Parcelable {
    private String text;

    public Notification() {
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

    protected Notification(Parcel in) {
        // A null text survives the round trip, since Parcel keeps null for strings on both write
        // and read.
        this.text = in.readString();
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
