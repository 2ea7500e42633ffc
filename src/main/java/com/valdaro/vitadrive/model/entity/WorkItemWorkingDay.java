/*
 * Holds four nullable Long boundaries for a working day (day begin and end, night begin and end)
 * and can go through either Java serialization or Parcel. The two paths differ: Java serialization
 * keeps nulls, while the Parcel path writes each null as 0, so the value read back is 0, not null.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WorkItemWorkingDay implements Serializable, Parcelable {

    /**
     * Boxed Long lets an unset value be null here; a caller that unboxes a getter result without
     * checking it will throw NullPointerException.
     */
    private Long dayBeginTimestamp;
    private Long dayEndTimestamp;
    private Long nightBeginTimestamp;
    private Long nightEndTimestamp;

    public WorkItemWorkingDay() {
    }

    /**
     * Reads the four longs in write order (day begin, day end, night begin, night end); a field
     * that was null before parceling arrives here as 0.
     */
    public WorkItemWorkingDay(Parcel in) {
        dayBeginTimestamp = in.readLong();
        dayEndTimestamp = in.readLong();
        nightBeginTimestamp = in.readLong();
        nightEndTimestamp = in.readLong();
    }

    /**
     * Android uses this to rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<WorkItemWorkingDay> CREATOR = new Creator<WorkItemWorkingDay>() {
        @Override
        public WorkItemWorkingDay createFromParcel(Parcel in) {
            return new WorkItemWorkingDay(in);
        }

        @Override
        public WorkItemWorkingDay[] newArray(int size) {
            return new WorkItemWorkingDay[size];
        }
    };

    public Long getDayBeginTimestamp() {
        return dayBeginTimestamp;
    }

    public void setDayBeginTimestamp(Long dayBeginTimestamp) {
        this.dayBeginTimestamp = dayBeginTimestamp;
    }

    public Long getDayEndTimestamp() {
        return dayEndTimestamp;
    }

    public void setDayEndTimestamp(Long dayEndTimestamp) {
        this.dayEndTimestamp = dayEndTimestamp;
    }

    public Long getNightBeginTimestamp() {
        return nightBeginTimestamp;
    }

    public void setNightBeginTimestamp(Long nightBeginTimestamp) {
        this.nightBeginTimestamp = nightBeginTimestamp;
    }

    public Long getNightEndTimestamp() {
        return nightEndTimestamp;
    }

    public void setNightEndTimestamp(Long nightEndTimestamp) {
        this.nightEndTimestamp = nightEndTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Always write all four values so the parcel constructor reads them in order
        parcel.writeLong(dayBeginTimestamp != null ? dayBeginTimestamp : 0L);
        parcel.writeLong(dayEndTimestamp != null ? dayEndTimestamp : 0L);
        parcel.writeLong(nightBeginTimestamp != null ? nightBeginTimestamp : 0L);
        parcel.writeLong(nightEndTimestamp != null ? nightEndTimestamp : 0L);
    }
}
