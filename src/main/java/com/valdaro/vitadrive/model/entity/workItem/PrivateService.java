/*
 * Bundles a start time, a start location and one WorkItemRoute for passing through an Android
 * Parcel; writeToParcel and the Parcel constructor behind CREATOR handle the same three fields in
 * the same order.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

public class PrivateService implements Parcelable {
    private String startTime;
    private String startLocation;
    private WorkItemRoute firstItemRoute;

    public PrivateService() {
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getStartLocation() {
        return this.startLocation;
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
        dest.writeString(this.startTime);
        dest.writeString(this.startLocation);
        // The route is written with its class name, so the reader can rebuild it through
        // WorkItemRoute's class loader, and a null route comes back as null.
        dest.writeParcelable(this.firstItemRoute, flags);
    }

    protected PrivateService(Parcel in) {
        this.startTime = in.readString();
        this.startLocation = in.readString();
        // Reading must stay last, matching the write order, or the strings would pick up the
        // route's bytes.
        this.firstItemRoute = in.readParcelable(WorkItemRoute.class.getClassLoader());
    }

    public static final Parcelable.Creator<PrivateService> CREATOR = new Parcelable.Creator<PrivateService>() {
        @Override
        public PrivateService createFromParcel(Parcel source) {
            return new PrivateService(source);
        }

        @Override
        public PrivateService[] newArray(int size) {
            return new PrivateService[size];
        }
    };
}
