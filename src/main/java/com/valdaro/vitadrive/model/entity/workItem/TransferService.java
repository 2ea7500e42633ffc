/*
 * Parcelable holder for a private transfer trip: a phone number, start and end times, start and
 * end locations, pickup and drop-off addresses, and a single WorkItemRoute. Callers fill it
 * through setters, while Android rebuilds it from a Parcel by way of CREATOR and the public Parcel
 * constructor. The parcel layout puts the route first and the phone number last. That order
 * differs from field declaration order and holds only because writeToParcel and the Parcel
 * constructor agree with each other.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferService implements Parcelable {

    /**
     * Telefon numarası
     * */
    private String phoneNumber;

    /**
     * Sefer başlangıç saati
     * */
    private String startTime;

    /**
     * Yolcunun biniş yeri
     * */
    private String startLocation;

    /**
     * Yolcunun vardığı yer
     * */
    private String endLocation;

    /***
     * Sefer güzergahı
     */
    private WorkItemRoute firstItemRoute;

    /**
     * Sefer bitiş saati
     * */
    private String endTime;

    /**
     * Yolcunun nereye bırakılacağı
     * */
    private String dropOffAddress;

    /**
     * Yolcunun nereden alınacağı
     * */
    private String pickupAddress;


    /**
     * The no-argument constructor leaves every field null until its setter is called.
     */
    public TransferService() {
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartLocation() {
        return this.startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public String getEndLocation() {
        return this.endLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public WorkItemRoute getFirstItemRoute() {
        return this.firstItemRoute;
    }

    public void setFirstItemRoute(WorkItemRoute firstItemRoute) {
        this.firstItemRoute = firstItemRoute;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDropOffAddress() {
        return this.dropOffAddress;
    }

    public void setDropOffAddress(String dropOffAddress) {
        this.dropOffAddress = dropOffAddress;
    }

    public String getPickupAddress() {
        return this.pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the route first, then seven strings in a fixed sequence. A null route is written as a
     * null marker, and the strings may be null too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.firstItemRoute, flags);
        dest.writeString(this.startTime);
        dest.writeString(this.startLocation);
        dest.writeString(this.endLocation);
        dest.writeString(this.endTime);
        dest.writeString(this.dropOffAddress);
        dest.writeString(this.pickupAddress);
        dest.writeString(this.phoneNumber);
    }

    /**
     * Reads the route and then the strings in the order writeToParcel wrote them. All seven are
     * strings, so a swapped read, such as dropOffAddress before endTime, would not fail but would
     * silently put each value in the wrong field.
     */
    public TransferService(Parcel in) {
        this.firstItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
        this.startTime = in.readString();
        this.startLocation = in.readString();
        this.endLocation = in.readString();
        this.endTime = in.readString();
        this.dropOffAddress = in.readString();
        this.pickupAddress = in.readString();
        this.phoneNumber = in.readString();
    }

    /**
     * Used by Android to rebuild a TransferService from a Parcel and to allocate typed arrays.
     */
    public static final Parcelable.Creator<TransferService> CREATOR = new Parcelable.Creator<TransferService>() {
        @Override
        public TransferService createFromParcel(Parcel source) {
            return new TransferService(source);
        }

        @Override
        public TransferService[] newArray(int size) {
            return new TransferService[size];
        }
    };
}
