/*
 * Holds a table as two lists of strings, columns and rows, and copies both through an Android
 * Parcel as string lists, columns first; the Parcel constructor behind CREATOR reads them back in
 * the same order.
 */
package com.valdaro.vitadrive.model.entity.workItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Table implements Parcelable {
    private List<String> columns;
    private List<String> rows;

    public Table() {
    }

    public List<String> getColumns() {
        return this.columns;
    }

    public List<String> getRows() {
        return this.rows;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.columns);
        dest.writeStringList(this.rows);
    }

    protected Table(Parcel in) {
        // createStringArrayList builds a new ArrayList, or returns null when null was written, so
        // list identity is not kept across the Parcel.
        this.columns = in.createStringArrayList();
        this.rows = in.createStringArrayList();
    }

    public static final Parcelable.Creator<Table> CREATOR = new Parcelable.Creator<Table>() {
        @Override
        public Table createFromParcel(Parcel source) {
            return new Table(source);
        }

        @Override
        public Table[] newArray(int size) {
            return new Table[size];
        }
    };
}
