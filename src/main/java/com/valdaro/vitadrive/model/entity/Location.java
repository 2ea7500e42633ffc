/*
 * Holds a latitude and longitude plus pickup and drop-off addresses and drop-off coordinates, and
 * carries all six through a Parcel. Only the first pair has setters. The addresses and drop-off
 * coordinates are filled only by the Parcel constructor, so otherwise they stay null or 0.
 * DailyWorkOrder and PinLocation embed it and rebuild it through CREATOR.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Location implements Parcelable {
    private double latitude;
    private double longitude;
    private String pickupAddress;
    private String dropOffAddress;
    private double dropOffLatitude;
    private double dropOffLongitude;

    public Location() {
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPickupAddress() {
        return this.pickupAddress;
    }

    public String getDropOffAddress() {
        return this.dropOffAddress;
    }

    public double getDropOffLatitude() {
        return this.dropOffLatitude;
    }

    public double getDropOffLongitude() {
        return this.dropOffLongitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six fields are written in a fixed order that the Parcel constructor reads back.
        // Moving or adding a field on only one side shifts every later field.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.pickupAddress);
        dest.writeString(this.dropOffAddress);
        dest.writeDouble(this.dropOffLatitude);
        dest.writeDouble(this.dropOffLongitude);
    }

    /**
     * The constructor is protected so that CREATOR, and any subclass, can rebuild an instance from
     * a Parcel.
     */
    protected Location(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.pickupAddress = in.readString();
        this.dropOffAddress = in.readString();
        this.dropOffLatitude = in.readDouble();
        this.dropOffLongitude = in.readDouble();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
