/*
 * Records the result at a single stop: a StopStatus, a pin location, swipe and finish flags, a
 * timer count, a position, pickup and drop-off coordinates, and pickup and drop-off times stored
 * as longs. DailyWorkOrderResult and PassengerResultStopStatuses both use it as a list element,
 * and it is parcelled field by field. The Parcel constructor and writeToParcel must stay in the
 * same order, and CREATOR is what PassengerResultStopStatuses passes to createTypedArrayList.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.PinLocation;

public class ResultStopStatus implements Parcelable {

    /**
     * May be null; it is parcelled as its ordinal, with -1 for null.
     */
    private StopStatus stopStatus;

    private PinLocation pinLocation;

    /**
     * The swipe, finish, timer and position fields start at false or 0 explicitly; the coordinates
     * and dates default to 0 as Java fields do.
     */
    private boolean isSwipe = false;

    private int timerCount = 0;

    private boolean isSwipeLeft = false;

    private boolean isFinished = false;

    private int currentPosition = 0;

    /**
     * Coordinates are plain doubles, so an unset point reads as 0.0, 0.0 rather than null.
     */
    private double pickupAddressLatitude;

    private double pickupAddressLongitude;

    private double dropOffAddressLatitude;

    private double dropOffAddressLongitude;

    /**
     * Kept as a long with no unit fixed by this class; it is 0 when never set.
     */
    private long pickupDate;

    private long dropOffDate;

    public ResultStopStatus() {
    }

    public StopStatus getStopStatus() {
        return stopStatus;
    }

    public void setStopStatus(StopStatus stopStatus) {
        this.stopStatus = stopStatus;
    }

    public PinLocation getPinLocation() {
        return pinLocation;
    }

    public void setPinLocation(PinLocation pinLocation) {
        this.pinLocation = pinLocation;
    }

    public boolean isSwipe() {
        return isSwipe;
    }

    public void setSwipe(boolean swipe) {
        isSwipe = swipe;
    }

    public int getTimerCount() {
        return timerCount;
    }

    public void setTimerCount(int timerCount) {
        this.timerCount = timerCount;
    }

    public boolean isSwipeLeft() {
        return isSwipeLeft;
    }

    public void setSwipeLeft(boolean swipeLeft) {
        isSwipeLeft = swipeLeft;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public double getPickupAddressLatitude() {
        return pickupAddressLatitude;
    }

    public void setPickupAddressLatitude(double pickupAddressLatitude) {
        this.pickupAddressLatitude = pickupAddressLatitude;
    }

    public double getPickupAddressLongitude() {
        return pickupAddressLongitude;
    }

    public void setPickupAddressLongitude(double pickupAddressLongitude) {
        this.pickupAddressLongitude = pickupAddressLongitude;
    }

    public double getDropOffAddressLatitude() {
        return dropOffAddressLatitude;
    }

    public void setDropOffAddressLatitude(double dropOffAddressLatitude) {
        this.dropOffAddressLatitude = dropOffAddressLatitude;
    }

    public double getDropOffAddressLongitude() {
        return dropOffAddressLongitude;
    }

    public void setDropOffAddressLongitude(double dropOffAddressLongitude) {
        this.dropOffAddressLongitude = dropOffAddressLongitude;
    }

    public long getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(long pickupDate) {
        this.pickupDate = pickupDate;
    }

    public long getDropOffDate() {
        return dropOffDate;
    }

    public void setDropOffDate(long dropOffDate) {
        this.dropOffDate = dropOffDate;
    }

    /**
     * Mirrors writeToParcel read for read across 13 values in a fixed order, so a new field must
     * be added at the same point in both methods.
     */
    protected ResultStopStatus(Parcel in) {
        int tmpStopStatus = in.readInt();
        // An ordinal of 2 becomes NOT_OK and -1 restores null; reordering StopStatus constants
        // changes these mappings.
        stopStatus = tmpStopStatus == -1 ? null : StopStatus.values()[tmpStopStatus];
        // PinLocation must be Parcelable; a null written by writeParcelable reads back as null.
        pinLocation = in.readParcelable(PinLocation.class.getClassLoader());
        isSwipe = in.readByte() != 0;
        timerCount = in.readInt();
        isSwipeLeft = in.readByte() != 0;
        isFinished = in.readByte() != 0;
        currentPosition = in.readInt();
        pickupAddressLatitude = in.readDouble();
        pickupAddressLongitude = in.readDouble();
        dropOffAddressLatitude = in.readDouble();
        dropOffAddressLongitude = in.readDouble();
        pickupDate = in.readLong();
        dropOffDate = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stopStatus == null ? -1 : stopStatus.ordinal());
        dest.writeParcelable(pinLocation, flags);
        dest.writeByte((byte) (isSwipe ? 1 : 0));
        dest.writeInt(timerCount);
        dest.writeByte((byte) (isSwipeLeft ? 1 : 0));
        dest.writeByte((byte) (isFinished ? 1 : 0));
        dest.writeInt(currentPosition);
        dest.writeDouble(pickupAddressLatitude);
        dest.writeDouble(pickupAddressLongitude);
        dest.writeDouble(dropOffAddressLatitude);
        dest.writeDouble(dropOffAddressLongitude);
        dest.writeLong(pickupDate);
        dest.writeLong(dropOffDate);
    }

    /**
     * Rebuilds through the protected constructor; PassengerResultStopStatuses passes it to
     * createTypedArrayList, and DailyWorkOrderResult's readList finds it through the class loader.
     */
    public static final Creator<ResultStopStatus> CREATOR = new Creator<ResultStopStatus>() {
        @Override
        public ResultStopStatus createFromParcel(Parcel in) {
            return new ResultStopStatus(in);
        }

        @Override
        public ResultStopStatus[] newArray(int size) {
            return new ResultStopStatus[size];
        }
    };
}
