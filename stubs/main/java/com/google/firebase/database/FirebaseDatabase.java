// Stand-in for the Firebase Realtime Database client (not served): one in-memory tree a URL, listeners called synchronously (on the main thread for writes made on other threads).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The app's default database is {@link #DEFAULT_URL}. Its starting data is read from the JSON file (or class path
 * resource) named by the system property {@code firebase.data}, if set. {@link #reset()} forgets every database.
 */
public class FirebaseDatabase {
    /**
     * This stub uses a fixed placeholder URL, whereas the real getInstance() takes the database
     * URL from the app's Firebase options.
     */
    public static final String DEFAULT_URL = "https://realtime-db.example/";
    static final Gson GSON = new Gson();
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String url) {
        String data = System.getProperty("firebase.data");
        if (DEFAULT_URL.equals(url) && data != null && !data.isEmpty()) this.root = load(data);
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT_URL);
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String key = url.endsWith("/") ? url : url + "/";
        FirebaseDatabase database = INSTANCES.get(key);
        if (database == null) INSTANCES.put(key, database = new FirebaseDatabase(key));
        return database;
    }

    /** Forgets every database and listener (for tests: Robolectric reuses the JVM). */
    public static synchronized void reset() {
        INSTANCES.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized Object read(List<String> path) {
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            Map<String, Object> info = new TreeMap<>(KEYS);
            // Here .info/connected is fixed at true; in the real client it follows the live
            // connection to the server, and .info has other children such as serverTimeOffset.
            info.put("connected", Boolean.TRUE);
            return path.size() == 1 ? info : info.get(path.get(1));
        }
        return childOf(this.root, path);
    }

    static Object childOf(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    void write(List<String> path, Object value) {
        synchronized (this) {
            // Values pass through Gson, which maps an object's fields. The real client maps
            // classes with its own mapper, through public getters and fields, so property names
            // and excluded members can differ.
            this.root = put(this.root, path, 0, toTree(GSON.toJsonTree(value)));
        }
        onMainThread(this::fire);
    }

    /** Firebase calls the app back on the main thread, also for a write made on another thread. */
    static void onMainThread(Runnable action) {
        android.os.Looper main = android.os.Looper.getMainLooper();
        // On the main thread, listeners run synchronously, before write returns. The real client
        // posts its events, so they arrive after the calling code finishes.
        if (main == null || main.getThread() == Thread.currentThread()) action.run();
        else new android.os.Handler(main).post(action);
    }

    synchronized void register(Registration registration) {
        this.registrations.add(registration);
    }

    synchronized void unregister(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(this.registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)
                    && (query.orderBy == null || query.sameSpec(registration.query))) {
                registration.active = false;
                this.registrations.remove(registration);
            }
        }
    }

    /** Tells each listener whose data changed, as Firebase does after a local write. */
    private void fire() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(this.registrations);
        }
        for (Registration registration : current) {
            if (!registration.active) continue;
            Object now = registration.query.data();
            if (Objects.equals(now, registration.last)) continue;
            Object before = registration.last;
            registration.last = now;
            registration.deliver(before, now);
        }
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> copy = node instanceof Map ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEYS);
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    /** JSON (as Gson writes objects) to the stored form: sorted maps, String, Long, Double, Boolean; no nulls, no empty maps. */
    static Object toTree(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notLong) {
                return number.doubleValue();
            }
        }
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = toTree(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** The stored form to JSON for Gson; maps with (mostly dense) integer keys become arrays, as Firebase reads them. */
    static JsonElement toJson(Object node) {
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            int max = arrayMax(map);
            if (max >= 0) {
                JsonArray array = new JsonArray();
                for (int i = 0; i <= max; i++) array.add(toJson(map.get(String.valueOf(i))));
                return array;
            }
            JsonObject object = new JsonObject();
            for (Map.Entry<?, ?> entry : map.entrySet()) object.add((String) entry.getKey(), toJson(entry.getValue()));
            return object;
        }
        if (node instanceof String) return new JsonPrimitive((String) node);
        if (node instanceof Number) return new JsonPrimitive((Number) node);
        if (node instanceof Boolean) return new JsonPrimitive((Boolean) node);
        return com.google.gson.JsonNull.INSTANCE;
    }

    /** The highest index if the map reads as an array (all keys integers >= 0, more than half present), else -1. */
    static int arrayMax(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            Integer index = asInt((String) key);
            if (index == null || index < 0) return -1;
            max = Math.max(max, index);
        }
        return max < 2 * map.size() ? max : -1;
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11 || !key.matches("-?(0|[1-9][0-9]*)")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static Object load(String name) {
        try {
            File file = new File(name);
            InputStream in = file.isFile() ? Files.newInputStream(file.toPath())
                    : FirebaseDatabase.class.getClassLoader().getResourceAsStream(name);
            if (in == null) throw new IllegalArgumentException("firebase.data: no file or resource " + name);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return toTree(new JsonParser().parse(reader));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("firebase.data: cannot read " + name, e);
        }
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

    /** A listener at a query; last is the data it was last told of. */
    static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void deliver(Object before, Object now) {
            if (this.listener instanceof ValueEventListener) {
                ((ValueEventListener) this.listener).onDataChange(this.query.snapshot(now));
                return;
            }
            ChildEventListener listener = (ChildEventListener) this.listener;
            Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<>();
            Map<?, ?> current = now instanceof Map ? (Map<?, ?>) now : new TreeMap<>();
            for (Map.Entry<?, ?> entry : old.entrySet()) {
                if (this.active && !current.containsKey(entry.getKey()))
                    listener.onChildRemoved(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
            // In this stub, previousChildName follows key order and onChildMoved is never called.
            // The real client orders a child query by its orderBy child and reports moves.
            String previous = null;
            for (Map.Entry<?, ?> entry : current.entrySet()) {
                String key = (String) entry.getKey();
                DataSnapshot child = new DataSnapshot(key, entry.getValue());
                if (this.active && !old.containsKey(key)) listener.onChildAdded(child, previous);
                else if (this.active && !entry.getValue().equals(old.get(key))) listener.onChildChanged(child, previous);
                previous = key;
            }
        }
    }

    static List<String> path(List<String> base, String more) {
        List<String> path = new ArrayList<>(base);
        path.addAll(split(more));
        return path;
    }
}
