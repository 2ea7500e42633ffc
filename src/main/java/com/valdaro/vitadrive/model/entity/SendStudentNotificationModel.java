/*
 * Bundles three integer notification settings (call, message, push) and passes them through
 * Parcel. The fields are public and also have getters and setters, so callers may change them
 * either way. writeToParcel and the Parcel constructor both handle them as three ints in the order
 * call, message, push.
 */
package com.valdaro.vitadrive.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SendStudentNotificationModel implements Parcelable {
    public int callNotification;
    public int messageNotification;
    public int pushNotification;

    public SendStudentNotificationModel() {
    }

    /**
     * Read order must match writeToParcel exactly; because all three values are plain ints,
     * swapping two reads would silently exchange their values rather than fail.
     */
    protected SendStudentNotificationModel(Parcel in) {
        callNotification = in.readInt();
        messageNotification = in.readInt();
        pushNotification = in.readInt();
    }


    public int getCallNotification() {
        return callNotification;
    }

    public void setCallNotification(int callNotification) {
        this.callNotification = callNotification;
    }

    public int getMessageNotification() {
        return messageNotification;
    }

    public void setMessageNotification(int messageNotification) {
        this.messageNotification = messageNotification;
    }

    public int getPushNotification() {
        return pushNotification;
    }

    public void setPushNotification(int pushNotification) {
        this.pushNotification = pushNotification;
    }

    /**
     * Lets Android rebuild single instances and arrays of this type from a Parcel.
     */
    public static final Creator<SendStudentNotificationModel> CREATOR = new Creator<SendStudentNotificationModel>() {
        @Override
        public SendStudentNotificationModel createFromParcel(Parcel in) {
            return new SendStudentNotificationModel(in);
        }

        @Override
        public SendStudentNotificationModel[] newArray(int size) {
            return new SendStudentNotificationModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callNotification);
        dest.writeInt(messageNotification);
        dest.writeInt(pushNotification);
    }
}
