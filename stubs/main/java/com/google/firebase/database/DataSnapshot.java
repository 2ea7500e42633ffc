// Stand-in for the Firebase Realtime Database client (not served): an unchanging copy of a location's data.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public boolean exists() {
        return this.value != null;
    }

    /** The data as Firebase gives it: Map, List (integer keys), String, Long, Double or Boolean; null if none. */
    public Object getValue() {
        return plain(this.value);
    }

    public <T> T getValue(Class<T> valueType) {
        return this.value == null ? null : FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toJson(this.value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (this.value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) this.value).entrySet())
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
        }
        return children;
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = FirebaseDatabase.arrayMax(map);
        if (max >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) copy.put((String) entry.getKey(), plain(entry.getValue()));
        return copy;
    }
}
