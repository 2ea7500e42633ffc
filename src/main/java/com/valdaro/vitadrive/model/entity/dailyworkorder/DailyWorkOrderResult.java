/*
 * Holds the outcome of one daily work order (a status, per-stop results, passenger stop groups,
 * cards, location indexes, service timestamps and a few flags) and moves it between Android
 * components as a Parcelable. The getters and setters store and return values with no checks. The
 * protected Parcel constructor and writeToParcel must read and write the same fields in the same
 * order, and CREATOR connects that constructor to the Parcelable machinery. Field declaration
 * order does not decide the parcel layout; only those two methods do.
 */
package com.valdaro.vitadrive.model.entity.dailyworkorder;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaro.vitadrive.model.entity.CardList;

import java.util.ArrayList;
import java.util.List;

public class DailyWorkOrderResult implements Parcelable {

    private long id;

    private long workItemId;

    /**
     * May be null; it is parcelled as its ordinal, with -1 standing for null.
     */
    private ResultStatus status;

    /**
     * The parcel constructor reads this into a new list, so after a round trip it is never null,
     * even when null was written.
     */
    private List<ResultStopStatus> stopStatuses;

    private List<ResultStopStatus> unattended;

    private boolean tutorialShowed;

    private List<CardList> cardList;

    /**
     * Boxed so that null survives parcelling through writeValue and readValue, unlike the
     * primitive fields, which always carry a number.
     */
    private Integer startedLocationIndex;

    private Integer finishedLocationIndex;

    private String getInAction;

    private String bluetoothId;

    private long startedServiceDate;

    private long endServiceDate;

    private boolean isFinishedQr = false;

    private String shift;

    public String getBluetoothId() {
        return bluetoothId;
    }

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object.
     */
    public List<ResultStopStatus> getUnattended() {
        return unattended;
    }

    public void setUnattended(List<ResultStopStatus> unattended) {
        this.unattended = unattended;
    }

    private List<PassengerResultStopStatuses> passengerStopStatuses;

    public DailyWorkOrderResult() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getWorkItemId() {
        return workItemId;
    }

    public void setWorkItemId(long workItemId) {
        this.workItemId = workItemId;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public List<ResultStopStatus> getStopStatuses() {
        return stopStatuses;
    }

    public void setStopStatuses(List<ResultStopStatus> stopStatuses) {
        this.stopStatuses = stopStatuses;
    }

    public List<PassengerResultStopStatuses> getPassengerStopStatuses() {
        return passengerStopStatuses;
    }

    public void setPassengerStopStatuses(List<PassengerResultStopStatuses> passengerStopStatuses) {
        this.passengerStopStatuses = passengerStopStatuses;
    }

    public boolean isTutorialShowed() {
        return tutorialShowed;
    }

    public void setTutorialShowed(boolean tutorialShowed) {
        this.tutorialShowed = tutorialShowed;
    }

    public List<CardList> getCardList() {
        return cardList;
    }

    public void setCardList(List<CardList> cardList) {
        this.cardList = cardList;
    }

    public Integer getStartedLocationIndex() {
        return startedLocationIndex;
    }

    public void setStartedLocationIndex(Integer startedLocationIndex) {
        this.startedLocationIndex = startedLocationIndex;
    }

    public Integer getFinishedLocationIndex() {
        return finishedLocationIndex;
    }

    public void setFinishedLocationIndex(Integer finishedLocationIndex) {
        this.finishedLocationIndex = finishedLocationIndex;
    }

    public String getGetInAction() {
        return getInAction;
    }

    public void setGetInAction(String getInAction) {
        this.getInAction = getInAction;
    }

    public long getStartedServiceDate() {
        return startedServiceDate;
    }

    public void setStartedServiceDate(long startedServiceDate) {
        this.startedServiceDate = startedServiceDate;
    }

    public long getEndServiceDate() {
        return endServiceDate;
    }

    public void setEndServiceDate(long endServiceDate) {
        this.endServiceDate = endServiceDate;
    }

    public boolean isFinishedQr() {
        return isFinishedQr;
    }

    public void setFinishedQr(boolean finishedQr) {
        isFinishedQr = finishedQr;
    }

    public String getShift() {
        return shift;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, dropping or moving a
     * read on one side only shifts every later value onto the wrong field.
     */
    protected DailyWorkOrderResult(Parcel in) {
        id = in.readLong();
        workItemId = in.readLong();
        int tmpStatus = in.readInt();
        // Maps the ordinal back through values(); for example 0 gives INITIAL and 17 gives
        // FINISHED, so inserting or moving a ResultStatus constant changes which status a given
        // number means.
        status = tmpStatus == -1 ? null : ResultStatus.values()[tmpStatus];
        stopStatuses = new ArrayList<ResultStopStatus>();
        // A null list is written as a count of -1, which reads as zero elements and leaves the
        // empty list just created.
        in.readList(stopStatuses, ResultStopStatus.class.getClassLoader());
        unattended = new ArrayList<ResultStopStatus>();
        in.readList(unattended, ResultStopStatus.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        tutorialShowed = in.readByte() != 0;
        cardList = new ArrayList<CardList>();
        in.readList(cardList, CardList.class.getClassLoader());
        startedLocationIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        finishedLocationIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        // bluetoothId is read before getInAction to match the write order, which differs from the
        // order the fields are declared in.
        bluetoothId = in.readString();
        getInAction = in.readString();
        startedServiceDate = in.readLong();
        endServiceDate = in.readLong();
        isFinishedQr = in.readByte() != 0;
        passengerStopStatuses = new ArrayList<PassengerResultStopStatuses>();
        // Read near the end to match writeToParcel, even though the field is declared higher up.
        in.readList(passengerStopStatuses, PassengerResultStopStatuses.class.getClassLoader());
        shift = in.readString();
    }

    @Override
    public int describeContents() {
        // Reports no special content flags for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(workItemId);
        // Writes -1 for a null status, otherwise its position in ResultStatus; STARTED, for
        // example, is written as 11.
        dest.writeInt(status == null ? -1 : status.ordinal());
        // writeList writes each element with its type tag, so every element must be a value that
        // Parcel.writeValue accepts.
        dest.writeList(stopStatuses);
        dest.writeList(unattended);
        dest.writeByte((byte) (tutorialShowed ? 1 : 0));
        dest.writeList(cardList);
        dest.writeValue(startedLocationIndex);
        dest.writeValue(finishedLocationIndex);
        dest.writeString(bluetoothId);
        dest.writeString(getInAction);
        dest.writeLong(startedServiceDate);
        dest.writeLong(endServiceDate);
        dest.writeByte((byte) (isFinishedQr ? 1 : 0));
        dest.writeList(passengerStopStatuses);
        dest.writeString(shift);
    }

    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel delegates
     * to the protected constructor.
     */
    public static final Parcelable.Creator<DailyWorkOrderResult> CREATOR = new Parcelable.Creator<DailyWorkOrderResult>() {
        @Override
        public DailyWorkOrderResult createFromParcel(Parcel in) {
            return new DailyWorkOrderResult(in);
        }

        @Override
        public DailyWorkOrderResult[] newArray(int size) {
            return new DailyWorkOrderResult[size];
        }
    };
}
