/*
 * Describes a pin with an owner id, title, description, avatar URL, phone number, a Location and a
 * SendStudentNotificationModel, and carries them through a Parcel. Only the owner id, location and
 * sent-notification model can be set. The text fields are filled only by the Parcel constructor.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PinLocation implements Parcelable {
    private long ownerId;
    private String title;
    private String description;
    private String avatarUrl;
    private String phoneNumber;
    private Location location;
    private SendStudentNotificationModel sentNotifications;

    public PinLocation() {
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public SendStudentNotificationModel getSentNotifications() {
        return this.sentNotifications;
    }

    public void setSentNotifications(SendStudentNotificationModel sentNotifications) {
        this.sentNotifications = sentNotifications;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: a field added on one side
        // only shifts all reads after it.
        dest.writeLong(this.ownerId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.phoneNumber);
        // writeParcelable records the object's class along with its data and also accepts null, so
        // a missing location or sent-notification model comes back as null.
        dest.writeParcelable(this.location, flags);
        dest.writeParcelable(this.sentNotifications, flags);
    }

    protected PinLocation(Parcel in) {
        this.ownerId = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.avatarUrl = in.readString();
        this.phoneNumber = in.readString();
        // The class loader lets readParcelable find the class named in the parcel. Reads follow
        // the write order exactly: the long and strings first, then the location, then the sent
        // notifications.
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.sentNotifications = in.readParcelable(SendStudentNotificationModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<PinLocation> CREATOR = new Parcelable.Creator<PinLocation>() {
        @Override
        public PinLocation createFromParcel(Parcel source) {
            return new PinLocation(source);
        }

        @Override
        public PinLocation[] newArray(int size) {
            return new PinLocation[size];
        }
    };
}
