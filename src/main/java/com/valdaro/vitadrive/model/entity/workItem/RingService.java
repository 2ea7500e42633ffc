/*
 * Carries a service with number, start and end times, a list of Table objects and a first
 * WorkItemRoute through an Android Parcel. The strings go first, then the tables as a typed list,
 * then the route; the Parcel constructor behind CREATOR reads them in that order.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RingService implements Parcelable {
    private String serviceNumber;
    private String startTime;
    private String endTime;
    private List<Table> tables;
    private WorkItemRoute firstItemRoute;

    public RingService() {
    }

    public String getServiceNumber() {
        return this.serviceNumber;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public List<Table> getTables() {
        return this.tables;
    }

    public WorkItemRoute getFirstItemRoute() {
        return this.firstItemRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceNumber);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // writeTypedList stores a count and each Table's fields but no class names, so the reader
        // must name Table.CREATOR; a null list is written as a count of -1.
        dest.writeTypedList(this.tables);
        dest.writeParcelable(this.firstItemRoute, flags);
    }

    protected RingService(Parcel in) {
        this.serviceNumber = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        // A count of -1 read here yields null, so tables stays null when it was null on write.
        this.tables = in.createTypedArrayList(Table.CREATOR);
        this.firstItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
    }

    public static final Parcelable.Creator<RingService> CREATOR = new Parcelable.Creator<RingService>() {
        @Override
        public RingService createFromParcel(Parcel source) {
            return new RingService(source);
        }

        @Override
        public RingService[] newArray(int size) {
            return new RingService[size];
        }
    };
}
