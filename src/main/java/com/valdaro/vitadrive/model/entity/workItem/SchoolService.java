/*
 * Parcelable holder for a school service trip: a service number, start and end times, a Table and
 * up to two WorkItemRoute legs. Callers fill it through setters after the no-argument constructor,
 * or Android rebuilds it from a Parcel through CREATOR, which calls the protected Parcel
 * constructor. writeToParcel and that constructor must handle the fields in the same order, since
 * a Parcel carries no field names.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

public class SchoolService implements Parcelable {

    /**
     * Servis numarası.
     * */
    private String serviceNumber;

    /**
     * Sefer başlangıç saati
     * */
    private String startTime;

    /**
     * Sefer bitiş saati
     * */
    private String endTime;

    /**
     * Sefere ait tablo bilgisi
     * */
    private Table table;

    /***
     * Birinci sefer güzergahı
     */
    private WorkItemRoute firstItemRoute;

    /***
     * İkinci sefer güzergahı
     */
    private WorkItemRoute secondItemRoute;

    public SchoolService() {
    }

    public String getServiceNumber() {
        return this.serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Table getTable() {
        return this.table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public WorkItemRoute getFirstItemRoute() {
        return this.firstItemRoute;
    }

    public void setFirstItemRoute(WorkItemRoute firstItemRoute) {
        this.firstItemRoute = firstItemRoute;
    }

    public WorkItemRoute getSecondItemRoute() {
        return this.secondItemRoute;
    }

    public void setSecondItemRoute(WorkItemRoute secondItemRoute) {
        this.secondItemRoute = secondItemRoute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three strings first and then the three nested Parcelables. A null nested object
     * is written as a null marker and restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceNumber);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeParcelable(this.table, flags);
        dest.writeParcelable(this.firstItemRoute, flags);
        dest.writeParcelable(this.secondItemRoute, flags);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. Each nested object is read with its own
     * class's loader so Android can find its CREATOR, and moving one read without the matching
     * write shifts every later value.
     */
    protected SchoolService(Parcel in) {
        this.serviceNumber = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.table = in.readParcelable(Table.class.getClassLoader());
        this.firstItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
        this.secondItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
    }

    /**
     * Android's entry point for rebuilding instances from a Parcel and for sizing arrays of them.
     */
    public static final Parcelable.Creator<SchoolService> CREATOR = new Parcelable.Creator<SchoolService>() {
        @Override
        public SchoolService createFromParcel(Parcel source) {
            return new SchoolService(source);
        }

        @Override
        public SchoolService[] newArray(int size) {
            return new SchoolService[size];
        }
    };
}
