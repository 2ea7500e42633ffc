/*
 * Stores and observes per-order result records under dailyWorkOrderResults, each keyed by the
 * decimal id of its daily work order. The whole-record writes replace the node. The field setters
 * for bluetoothId, status, tutorialShowed, startedLocationIndex, finishedLocationIndex and
 * stopStatuses each overwrite just their own child, so they can run in any order without
 * clobbering one another. Listeners attach to the whole record or to one field and stay active
 * until removed, and the class keeps no state between calls.
 */
package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;

import java.util.List;

public class DailyWorkOrderResultDAO {
    public void setValue(long dailyWorkOrderId, DailyWorkOrderResult dailyWorkOrderResult, DatabaseReference.CompletionListener completionListener) {
        // Replaces the entire result node, and the completion listener learns whether the write
        // succeeded.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).setValue(dailyWorkOrderResult, completionListener);
    }

    public void setSwipeValue(long dailyWorkOrderId, DailyWorkOrderResult dailyWorkOrderResult) {
        // Does the same replacement as setValue but without a completion callback, so the caller
        // is never told whether the write failed.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).setValue(dailyWorkOrderResult);
    }

    public void setBluetooth(long dailyWorkOrderId, String value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("bluetoothId").setValue(value);
    }

    public void setStatus(long dailyWorkOrderId, String value, DatabaseReference.CompletionListener completionListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("status").setValue(value, completionListener);
    }

    public void setTutorialShowed(long dailyWorkOrderId, boolean value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("tutorialShowed").setValue(value);
    }

    public void setStartedLocationIndex(long dailyWorkOrderId, int value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("startedLocationIndex").setValue(value);
    }

    public void setFinishedLocationIndex(long dailyWorkOrderId, int value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("finishedLocationIndex").setValue(value);
    }

    public void setAddented(long dailyWorkOrderId, List<ResultStopStatus> resultStopStatuses, DatabaseReference.CompletionListener completionListener) {
        // Writes the list as the stopStatuses child. The database stores a list as children keyed
        // 0, 1, 2 and so on, and the whole previous list is replaced, so a shorter list drops the
        // surplus entries.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("stopStatuses").setValue(resultStopStatuses, completionListener);
    }

    public void addListenerForSingleValueEvent(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        // Reads the full result once. If no record exists for that id, the snapshot arrives but
        // does not exist.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).addListenerForSingleValueEvent(valueEventListener);
    }

    public void addValueEventResultNotificationListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {

        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").child(String.valueOf(dailyWorkOrderId)).child("stopStatuses").addValueEventListener(valueEventListener);
    }

    public void addStopStatusesValueEventListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        // Fires with the current stop statuses and again after every change to them, including
        // writes made through setAddented.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("stopStatuses").addValueEventListener(valueEventListener);
    }

    public void addValueEventListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        // Detaches only a listener registered on the whole result node. Listeners added to the
        // stopStatuses or unattended children sit on other references and are not removed here.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).removeEventListener(valueEventListener);
    }

    public void addUnattended(long dailyWorkOrderId, ValueEventListener valueEventListener) {
        // Keeps watching only the unattended field of the result.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(dailyWorkOrderId)).child("unattended").addValueEventListener(valueEventListener);
    }

    public void delete(long resultId) {
        // Removes the whole result record, including every field written by the setters above.
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(resultId)).removeValue();
    }
}
