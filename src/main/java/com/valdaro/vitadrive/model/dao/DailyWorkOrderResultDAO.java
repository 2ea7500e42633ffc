package com.valdaro.vitadrive.model.dao;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdaro.vitadrive.model.entity.dailyworkorder.DailyWorkOrderResult;
import com.valdaro.vitadrive.model.entity.dailyworkorder.ResultStopStatus;

import java.util.List;

public class DailyWorkOrderResultDAO {
    public void setValue(long userId, DailyWorkOrderResult dailyWorkOrderResult, DatabaseReference.CompletionListener completionListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).setValue(dailyWorkOrderResult, completionListener);
    }

    public void setSwipeValue(long userId, DailyWorkOrderResult dailyWorkOrderResult) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).setValue(dailyWorkOrderResult);
    }

    public void setBluetooth(long userId, String value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("bluetoothId").setValue(value);
    }

    public void setStatus(long userId, String value, DatabaseReference.CompletionListener completionListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("status").setValue(value, completionListener);
    }

    public void setTutorialShowed(long userId, boolean value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("tutorialShowed").setValue(value);
    }

    public void setStartedLocationIndex(long userId, int value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("startedLocationIndex").setValue(value);
    }

    public void setFinishedLocationIndex(long userId, int value) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("finishedLocationIndex").setValue(value);
    }

    public void setAddented(long userId, List<ResultStopStatus> resultStopStatuses, DatabaseReference.CompletionListener completionListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("stopStatuses").setValue(resultStopStatuses, completionListener);
    }

    public void addListenerForSingleValueEvent(long userId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).addListenerForSingleValueEvent(valueEventListener);
    }

    public void addValueEventResultNotificationListener(long userId, ValueEventListener valueEventListener) {

        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference().child("dailyWorkOrders").child(String.valueOf(userId)).child("stopStatuses").addValueEventListener(valueEventListener);
    }

    public void addStopStatusesValueEventListener(long userId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("stopStatuses").addValueEventListener(valueEventListener);
    }

    public void addValueEventListener(long userId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).addValueEventListener(valueEventListener);
    }

    public void removeEventListener(long userId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).removeEventListener(valueEventListener);
    }

    public void addUnattended(long userId, ValueEventListener valueEventListener) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(userId)).child("unattended").addValueEventListener(valueEventListener);
    }

    public void delete(long resultId) {
        FirebaseDatabase.getInstance("https://realtime-db.example/").getReference("dailyWorkOrderResults").child(String.valueOf(resultId)).removeValue();
    }
}
