/*
 * Holds one work order: identifiers, text fields, service and get-in enums, time and area windows
 * with tolerances, limits, and lists of areas, stops, passenger stops, stop changes and
 * notifications, plus tutorial and finished flags. It moves between Android components as a
 * Parcelable. Its lists use the same StopChanges and Notification types that the route-changes and
 * notification dialogs take. Apart from the public isStops field and the inherited setId, nothing
 * here sets the fields, so values come through the Parcel constructor or default to 0, false or
 * null. writeToParcel and that constructor must list the fields in the same order, with matching
 * write and read calls.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.AbstractEntity;
import com.valdaro.vitadrive.model.entity.Location;
import com.valdaro.vitadrive.model.entity.PinLocation;
import com.valdaro.vitadrive.model.entity.PinLocationPassenger;
import com.valdaro.vitadrive.model.entity.ServiceType;

import java.util.List;

public class DailyWorkOrder extends AbstractEntity implements Parcelable {
    private long userId;
    /**
     * This field is written to and read from the Parcel but exposed by no getter here.
     */
    private String driverPhoneAndSSid;
    private long workItemId;
    private long serviceId;
    private String name;
    private String description;
    private String serviceNumber;
    private String shift;
    private ServiceType serviceType;
    private StopActionType getInAction;
    private int period;
    /**
     * The start time is a boxed Long so that a missing time can be null. writeValue and readValue
     * keep that null through a Parcel, which writeLong could not.
     */
    private Long startTime;
    private Long finishTime;
    private int startTimeToleranceInMinute;
    private int finishTimeToleranceInMinute;
    private List<Location> startAreas;
    private List<Location> finishAreas;
    private int startAreaToleranceInMeter;
    private int finishAreaToleranceInMeter;
    private int speedLimit;
    /**
     * Capacity is an Integer rather than an int for the same reason: it may be absent, and it is
     * parceled with writeValue.
     */
    private Integer capacity;
    private int bluetoothValidation;
    /**
     * Unlike the other fields, this one is public and has no accessors; it is parceled as a 1/0
     * byte like the other flags.
     */
    public boolean isStops;
    private List<PinLocation> stops;
    private List<PinLocationPassenger> stopsPassenger;
    private List<StopChanges> stopChanges;
    private List<Notification> notifications;
    private boolean showTutorial;
    private boolean finished;

    public DailyWorkOrder() {
    }

    public long getUserId() {
        return this.userId;
    }

    public long getWorkItemId() {
        return this.workItemId;
    }

    public long getServiceId() {
        return this.serviceId;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getServiceNumber() {
        return this.serviceNumber;
    }

    public String getShift() {
        return this.shift;
    }

    public ServiceType getServiceType() {
        return this.serviceType;
    }

    public StopActionType getGetInAction() {
        return this.getInAction;
    }

    public int getPeriod() {
        return this.period;
    }

    /**
     * This may return null; unboxing it to long without a check throws NullPointerException.
     */
    public Long getStartTime() {
        return this.startTime;
    }

    public Long getFinishTime() {
        return this.finishTime;
    }

    public int getStartTimeToleranceInMinute() {
        return this.startTimeToleranceInMinute;
    }

    public int getFinishTimeToleranceInMinute() {
        return this.finishTimeToleranceInMinute;
    }

    public List<Location> getStartAreas() {
        return this.startAreas;
    }

    public List<Location> getFinishAreas() {
        return this.finishAreas;
    }

    public int getStartAreaToleranceInMeter() {
        return this.startAreaToleranceInMeter;
    }

    public int getFinishAreaToleranceInMeter() {
        return this.finishAreaToleranceInMeter;
    }

    public int getSpeedLimit() {
        return this.speedLimit;
    }

    /**
     * This may return null, like the start and finish times.
     */
    public Integer getCapacity() {
        return this.capacity;
    }

    public int getBluetoothValidation() {
        return this.bluetoothValidation;
    }

    public List<PinLocation> getStops() {
        return this.stops;
    }

    public List<PinLocationPassenger> getStopsPassenger() {
        return this.stopsPassenger;
    }

    public List<StopChanges> getStopChanges() {
        return this.stopChanges;
    }

    public List<Notification> getNotifications() {
        return this.notifications;
    }

    public boolean isShowTutorial() {
        return this.showTutorial;
    }

    public boolean isFinished() {
        return this.finished;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.getId());
        dest.writeLong(this.userId);
        dest.writeString(this.driverPhoneAndSSid);
        dest.writeLong(this.workItemId);
        dest.writeLong(this.serviceId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.serviceNumber);
        dest.writeString(this.shift);
        // Each enum is written as its ordinal, or -1 for null, and read back as values()[ordinal].
        // Both sides must therefore share the same constant order; for example, an ordinal of 2
        // always means the third constant.
        dest.writeInt(this.serviceType == null ? -1 : this.serviceType.ordinal());
        dest.writeInt(this.getInAction == null ? -1 : this.getInAction.ordinal());
        dest.writeInt(this.period);
        // writeValue tags the boxed Long with its type, so both null and a real time are written
        // and told apart on reading.
        dest.writeValue(this.startTime);
        dest.writeValue(this.finishTime);
        dest.writeInt(this.startTimeToleranceInMinute);
        dest.writeInt(this.finishTimeToleranceInMinute);
        // writeTypedList writes the size and then each element through its own writeToParcel. A
        // null list is written as -1 and createTypedArrayList turns that back into null, while an
        // empty list comes back empty.
        dest.writeTypedList(this.startAreas);
        dest.writeTypedList(this.finishAreas);
        dest.writeInt(this.startAreaToleranceInMeter);
        dest.writeInt(this.finishAreaToleranceInMeter);
        dest.writeInt(this.speedLimit);
        dest.writeValue(this.capacity);
        dest.writeInt(this.bluetoothValidation);
        // Each boolean is a single byte: 1 for true, 0 for false.
        dest.writeByte(this.isStops ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.stops);
        dest.writeTypedList(this.stopsPassenger);
        dest.writeTypedList(this.stopChanges);
        dest.writeTypedList(this.notifications);
        dest.writeByte(this.showTutorial ? (byte) 1 : (byte) 0);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
    }

    protected DailyWorkOrder(Parcel in) {
        // Reads mirror writeToParcel call for call, starting with the inherited id.
        this.setId(in.readLong());
        this.userId = in.readLong();
        this.driverPhoneAndSSid = in.readString();
        this.workItemId = in.readLong();
        this.serviceId = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.serviceNumber = in.readString();
        this.shift = in.readString();
        int tmpServiceType = in.readInt();
        // -1 restores null. Any other value indexes values(), which throws if the ordinal is out
        // of range.
        this.serviceType = tmpServiceType == -1 ? null : ServiceType.values()[tmpServiceType];
        int tmpGetInAction = in.readInt();
        this.getInAction = tmpGetInAction == -1 ? null : StopActionType.values()[tmpGetInAction];
        this.period = in.readInt();
        // readValue returns a Long, or null when null was written, and the cast matches what
        // writeValue stored.
        this.startTime = (Long) in.readValue(Long.class.getClassLoader());
        this.finishTime = (Long) in.readValue(Long.class.getClassLoader());
        this.startTimeToleranceInMinute = in.readInt();
        this.finishTimeToleranceInMinute = in.readInt();
        // The CREATOR of each element type rebuilds the list items; a list written as null comes
        // back as null, not empty.
        this.startAreas = in.createTypedArrayList(Location.CREATOR);
        this.finishAreas = in.createTypedArrayList(Location.CREATOR);
        this.startAreaToleranceInMeter = in.readInt();
        this.finishAreaToleranceInMeter = in.readInt();
        this.speedLimit = in.readInt();
        // Capacity reads back as an Integer or null, matching its writeValue call.
        this.capacity = (Integer) in.readValue(Integer.class.getClassLoader());
        this.bluetoothValidation = in.readInt();
        this.isStops = in.readByte() != 0;
        this.stops = in.createTypedArrayList(PinLocation.CREATOR);
        this.stopsPassenger = in.createTypedArrayList(PinLocationPassenger.CREATOR);
        this.stopChanges = in.createTypedArrayList(StopChanges.CREATOR);
        this.notifications = in.createTypedArrayList(Notification.CREATOR);
        this.showTutorial = in.readByte() != 0;
        this.finished = in.readByte() != 0;
    }

    /**
     * Parcel and Bundle readers use this to rebuild a DailyWorkOrder, and newArray sizes typed
     * arrays for them.
     */
    public static final Parcelable.Creator<DailyWorkOrder> CREATOR = new Parcelable.Creator<DailyWorkOrder>() {
        @Override
        public DailyWorkOrder createFromParcel(Parcel source) {
            return new DailyWorkOrder(source);
        }

        @Override
        public DailyWorkOrder[] newArray(int size) {
            return new DailyWorkOrder[size];
        }
    };
}
