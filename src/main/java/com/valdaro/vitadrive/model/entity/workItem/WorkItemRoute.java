/*
 * Parcelable route for one trip leg: a title, a start PinLocation, an ordered list of intermediate
 * stops and a finish PinLocation. It is filled through setters, or rebuilt from a Parcel by
 * CREATOR calling the public Parcel constructor, which reads fields in the order writeToParcel
 * writes them.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.PinLocation;

import java.util.ArrayList;
import java.util.List;

public class WorkItemRoute implements Parcelable {

    /***
     * Güzergah başlığı
     */
    private String title;

    /***
     * Sefer başlangıç konumu
     */
    private PinLocation startLocation;

    /**
     * Seferin uğrayacağı duraklar
     */
    private List<PinLocation> wayPoints;

    /***
     * Sefer bitiş konumu
     */
    private PinLocation finishLocation;

    public WorkItemRoute() {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PinLocation getStartLocation() {
        return this.startLocation;
    }

    public void setStartLocation(PinLocation startLocation) {
        this.startLocation = startLocation;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this route.
     */
    public List<PinLocation> getWayPoints() {
        return this.wayPoints;
    }

    public void setWayPoints(List<PinLocation> wayPoints) {
        this.wayPoints = wayPoints;
    }

    public PinLocation getFinishLocation() {
        return this.finishLocation;
    }

    public void setFinishLocation(PinLocation finishLocation) {
        this.finishLocation = finishLocation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the start point, the stop list as a typed list, the finish point and then the title.
     * The stops are written without class names, which is why reading them needs
     * PinLocation.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.startLocation, flags);
        dest.writeTypedList(this.wayPoints);
        dest.writeParcelable(this.finishLocation, flags);
        dest.writeString(this.title);
    }

    public WorkItemRoute(Parcel in) {
        this.startLocation = in.readParcelable(PinLocation.class.getClassLoader());
        // A fresh list is created for readTypedList to fill, so a restored route always has a
        // list, and a null list written here comes back empty.
        this.wayPoints = new ArrayList<PinLocation>();
        in.readTypedList(this.wayPoints, PinLocation.CREATOR);
        this.finishLocation = in.readParcelable(PinLocation.class.getClassLoader());
        this.title = in.readString();
    }

    public static final Parcelable.Creator<WorkItemRoute> CREATOR = new Parcelable.Creator<WorkItemRoute>() {
        @Override
        public WorkItemRoute createFromParcel(Parcel source) {
            return new WorkItemRoute(source);
        }

        @Override
        public WorkItemRoute[] newArray(int size) {
            return new WorkItemRoute[size];
        }
    };

}
