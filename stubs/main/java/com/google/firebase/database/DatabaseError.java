// Stand-in for the Firebase Realtime Database client (not served): an operation's error (the in-memory database has none).
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
