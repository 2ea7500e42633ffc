/*
 * Carries a titled pin with a description, a Location, a list of PinLocation stops and an
 * expandable flag, and moves it between Android components through Parcel. writeToParcel and the
 * Parcel constructor must stay in lockstep: both handle the five fields in the same order and with
 * the same encoding.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PinLocationPassenger implements Parcelable {
    private String title;
    private String description;
    private Location location;
    private List<PinLocation> stops;
    private boolean isExpandable;

    public PinLocationPassenger() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; adding or reordering a field on
     * only one side shifts every later read and corrupts the rebuilt object.
     */
    protected PinLocationPassenger(Parcel in) {
        title = in.readString();
        description = in.readString();
        location = in.readParcelable(Location.class.getClassLoader());
        // A stops list written as null by writeTypedList comes back here as null, not as an empty
        // list.
        stops = in.createTypedArrayList(PinLocation.CREATOR);
        // The boolean travels as a single byte, 1 for true and 0 for false.
        isExpandable = in.readByte() != 0;
    }

    public static final Creator<PinLocationPassenger> CREATOR = new Creator<PinLocationPassenger>() {
        @Override
        public PinLocationPassenger createFromParcel(Parcel in) {
            return new PinLocationPassenger(in);
        }

        @Override
        public PinLocationPassenger[] newArray(int size) {
            return new PinLocationPassenger[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<PinLocation> getStops() {
        return stops;
    }

    public void setStops(List<PinLocation> stops) {
        this.stops = stops;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(location, flags);
        dest.writeTypedList(stops);
        dest.writeByte((byte) (isExpandable ? 1 : 0));
    }
}
