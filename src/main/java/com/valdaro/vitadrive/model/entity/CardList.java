/*
 * Pairs a card string with a timestamp and carries both through a Parcel. Equality and hashing
 * look at the card alone.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CardList implements Parcelable {
    private String card;
    private long timestamp;

    public CardList() {
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** One card is one card, whenever it was read. */
    @Override
    public boolean equals(Object other) {
        return other instanceof CardList && java.util.Objects.equals(this.card, ((CardList) other).card);
    }

    @Override
    public int hashCode() {
        // This matches equals: two cards with equal strings hash alike whatever their timestamps.
        // A null card hashes to 0 and equals any other instance with a null card.
        return java.util.Objects.hashCode(this.card);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, card then timestamp, must match the read order in the Parcel
        // constructor, or the fields come back swapped or misread.
        dest.writeString(this.card);
        dest.writeLong(this.timestamp);
    }

    protected CardList(Parcel in) {
        this.card = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<CardList> CREATOR = new Parcelable.Creator<CardList>() {
        @Override
        public CardList createFromParcel(Parcel source) {
            return new CardList(source);
        }

        @Override
        public CardList[] newArray(int size) {
            return new CardList[size];
        }
    };
}
