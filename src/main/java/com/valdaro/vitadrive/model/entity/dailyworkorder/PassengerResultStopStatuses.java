/*
 * Groups stop results for passengers under a status string, a title, a description and a location,
 * along with a flag and an added-passenger count, and carries the group across Android parcels.
 * Setters store values with no checks. The Parcel constructor and writeToParcel must keep the same
 * field order, and CREATOR connects the constructor to the Parcelable framework.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.Location;

import java.util.List;

public class PassengerResultStopStatuses implements Parcelable {

    private String passengerStopStatus;

    private String title;

    private String description;

    private Location location;

    /**
     * Parcelled as a typed list, so a null list written here reads back as null, unlike the lists
     * in DailyWorkOrderResult, which come back empty.
     */
    private List<ResultStopStatus> stopStatuses;

    private boolean isExpandable;

    private int addedPassengerCount;

    public PassengerResultStopStatuses() {

    }

    public String getPassengerStopStatus() {
        return passengerStopStatus;
    }

    public void setPassengerStopStatus(String passengerStopStatus) {
        this.passengerStopStatus = passengerStopStatus;
    }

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

    public List<ResultStopStatus> getStopStatuses() {
        return stopStatuses;
    }

    public void setStopStatuses(List<ResultStopStatus> stopStatuses) {
        this.stopStatuses = stopStatuses;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }

    public int getAddedPassengerCount() {
        return addedPassengerCount;
    }

    public void setAddedPassengerCount(int addedPassengerCount) {
        this.addedPassengerCount = addedPassengerCount;
    }

    /**
     * Reads in the same order writeToParcel writes; any mismatch shifts every later field onto the
     * wrong value.
     */
    protected PassengerResultStopStatuses(Parcel in) {
        passengerStopStatus = in.readString();
        title = in.readString();
        description = in.readString();
        // Location must itself be Parcelable; its class loader is passed so the nested object can
        // be rebuilt.
        location = in.readParcelable(Location.class.getClassLoader());
        // Uses ResultStopStatus.CREATOR directly, so elements carry no class-name header; this
        // only pairs with the writeTypedList call below.
        stopStatuses = in.createTypedArrayList(ResultStopStatus.CREATOR);
        isExpandable = in.readByte() != 0;
        addedPassengerCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(passengerStopStatus);
        dest.writeString(title);
        dest.writeString(description);
        // Passes the same flags on so the nested Location is written under the same context.
        dest.writeParcelable(location, flags);
        dest.writeTypedList(stopStatuses);
        dest.writeByte((byte) (isExpandable ? 1 : 0));
        dest.writeInt(addedPassengerCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PassengerResultStopStatuses> CREATOR = new Parcelable.Creator<PassengerResultStopStatuses>() {
        @Override
        public PassengerResultStopStatuses createFromParcel(Parcel in) {
            return new PassengerResultStopStatuses(in);
        }

        @Override
        public PassengerResultStopStatuses[] newArray(int size) {
            return new PassengerResultStopStatuses[size];
        }
    };
}
