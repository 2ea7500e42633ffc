// Stand-in for the Firebase Realtime Database client (not served): a location, optionally filtered by one child's value.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;
    final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(this.database, this.path, path, this.equalTo);
    }

    public Query equalTo(String value) {
        return new Query(this.database, this.path, this.orderBy, value);
    }

    public Query equalTo(double value) {
        return new Query(this.database, this.path, this.orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.Registration registration = new FirebaseDatabase.Registration(this, listener);
        registration.last = data();
        this.database.register(registration);
        // In this stub, the first onDataChange runs synchronously on the caller's thread before
        // this method returns, as does the single-value call below; the real client delivers both
        // later on the main thread.
        listener.onDataChange(snapshot(registration.last));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot(data()));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.Registration registration = new FirebaseDatabase.Registration(this, listener);
        this.database.register(registration);
        registration.last = data();
        registration.deliver(null, registration.last);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        this.database.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        this.database.unregister(this, listener);
    }

    boolean sameSpec(Query other) {
        return Objects.equals(this.orderBy, other.orderBy) && Objects.equals(this.equalTo, other.equalTo);
    }

    /** The data this query sees now: the location's value, or its children whose orderBy child equals equalTo. */
    Object data() {
        Object node = this.database.read(this.path);
        if (this.orderBy == null) return node;
        if (!(node instanceof Map)) return null;
        // Matching children keep key order here, whereas the real client orders a child query's
        // results by the orderBy child's value.
        TreeMap<String, Object> result = new TreeMap<>(FirebaseDatabase.KEYS);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            Object value = FirebaseDatabase.childOf(entry.getValue(), FirebaseDatabase.split(this.orderBy));
            if (this.equalTo == null || matches(value)) result.put((String) entry.getKey(), entry.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private boolean matches(Object value) {
        if (this.equalTo instanceof String) return this.equalTo.equals(value);
        return value instanceof Number && ((Number) value).doubleValue() == (Double) this.equalTo;
    }

    DataSnapshot snapshot(Object value) {
        return new DataSnapshot(this.path.isEmpty() ? null : this.path.get(this.path.size() - 1), value);
    }
}
