// Stand-in for the Firebase Realtime Database client (not served): a location in the tree, to read and write.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.database, FirebaseDatabase.path(this.path, path));
    }

    /** A child with a new key; keys made later sort after earlier ones, like Firebase's push ids. */
    public DatabaseReference push() {
        return child(pushId());
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        this.database.write(this.path, value);
        // Firebase calls a write's completion later, after the write, on the main thread
        if (listener != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        setValue(null, null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    private static synchronized String pushId() {
        long now = System.currentTimeMillis();
        boolean sameTime = now <= lastPushTime;
        if (!sameTime) lastPushTime = now;
        char[] id = new char[20];
        long time = lastPushTime;
        for (int i = 7; i >= 0; i--, time /= 64) id[i] = PUSH_CHARS.charAt((int) (time % 64));
        if (!sameTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            for (; i >= 0 && lastRandom[i] == 63; i--) lastRandom[i] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}
