/*
 * Carries one service entry, with number, start and end times as strings, a Table and two
 * WorkItemRoute values, through an Android Parcel. writeToParcel writes the three strings and then
 * the three nested Parcelables, and the Parcel constructor, reached through CREATOR, reads them
 * back in exactly that order.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonnelService implements Parcelable {
    private String serviceNumber;
    private String startTime;
    private String endTime;
    private Table table;
    private WorkItemRoute firstItemRoute;
    private WorkItemRoute secondItemRoute;

    public PersonnelService() {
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

    public Table getTable() {
        return this.table;
    }

    public WorkItemRoute getFirstItemRoute() {
        return this.firstItemRoute;
    }

    public WorkItemRoute getSecondItemRoute() {
        return this.secondItemRoute;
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
        // writeParcelable records each nested object's class name ahead of its data, so a null
        // table or route is written as a null marker and read back as null.
        dest.writeParcelable(this.table, flags);
        dest.writeParcelable(this.firstItemRoute, flags);
        dest.writeParcelable(this.secondItemRoute, flags);
    }

    protected PersonnelService(Parcel in) {
        this.serviceNumber = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        // Reads must follow the write order field for field; moving one line shifts every later
        // field, and nested objects are read with their own class loader so the Parcel can find
        // their CREATOR.
        this.table = in.readParcelable(Table.class.getClassLoader());
        this.firstItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
        this.secondItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
    }

    public static final Parcelable.Creator<PersonnelService> CREATOR = new Parcelable.Creator<PersonnelService>() {
        @Override
        public PersonnelService createFromParcel(Parcel source) {
            return new PersonnelService(source);
        }

        @Override
        public PersonnelService[] newArray(int size) {
            return new PersonnelService[size];
        }
    };
}
