// Stand-in for Firebase Realtime Database, which no registry serves: a small working replacement
// of the server. One in-memory JSON tree per app process (its Application), starting from
// stubs/database.json. Every callback runs on the main thread, after the call that caused it.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Firebase's key order: keys that are 32-bit integers first, by number, then the others. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return x != null ? -1 : y != null ? 1 : a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private static Application process;

    final Handler main = new Handler(Looper.getMainLooper());
    /** Listeners on a path, with the data they last reported. */
    final List<Listener> listeners = new ArrayList<>();
    /** Nodes are never changed once in the tree: a write puts new copies along its path. */
    private Object root;

    static class Listener {
        String[] path;
        Object last;
        ValueEventListener value;
        ChildEventListener child;
    }

    private FirebaseDatabase() {
        try {
            byte[] json = Files.readAllBytes(Paths.get("stubs", "database.json"));
            root = toTree(new JSONObject(new String(json, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/database.json can't be read", e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        // A new instance, reloaded from the file with all earlier writes lost, comes whenever the
        // current Application changes, unlike Firebase, which keeps one instance per app and its
        // data on the server.
        if (instance == null || process != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
            process = ActivityThread.currentApplication();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    static Object childOf(Object node, String key) {
        return node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
    }

    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            node = childOf(node, key);
        }
        return node;
    }

    synchronized void set(String[] path, Object value) {
        root = with(root, path, 0, toTree(value));
        for (Listener listener : new ArrayList<>(listeners)) {
            Object now = get(listener.path);
            if (!Objects.equals(now, listener.last)) {
                report(listener, listener.last, now);
            }
        }
    }

    /** Posts what changed between two values of a listener's path, and remembers the new one. */
    void report(Listener listener, Object was, Object now) {
        listener.last = now;
        if (listener.value != null) {
            DataSnapshot snapshot = new DataSnapshot(key(listener.path), now);
            post(listener, () -> listener.value.onDataChange(snapshot));
            return;
        }
        Map<?, ?> before = was instanceof Map ? (Map<?, ?>) was : new TreeMap<>();
        Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : new TreeMap<>();
        for (Map.Entry<?, ?> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
                post(listener, () -> listener.child.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (Map.Entry<?, ?> entry : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot((String) entry.getKey(), entry.getValue());
            String previousKey = previous;
            if (!before.containsKey(entry.getKey())) {
                post(listener, () -> listener.child.onChildAdded(snapshot, previousKey));
            } else if (!entry.getValue().equals(before.get(entry.getKey()))) {
                post(listener, () -> listener.child.onChildChanged(snapshot, previousKey));
            }
            previous = (String) entry.getKey();
        }
    }

    /** Runs a callback on the main thread, unless its listener is removed before then. */
    void post(Listener listener, Runnable callback) {
        main.post(() -> {
            if (listener == null || listeners.contains(listener)) {
                callback.run();
            }
        });
    }

    static String key(String[] path) {
        return path.length == 0 ? null : path[path.length - 1];
    }

    private static Object with(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(copy.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            copy.remove(path[depth]);
        } else {
            copy.put(path[depth], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Turns a value into tree nodes as Firebase does: JSON objects and other objects (through their
     * getters) become maps of their non-null children; whole numbers become Long.
     */
    static Object toTree(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number.doubleValue() == number.longValue() ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof JSONObject) {
                for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    putChild(map, key, ((JSONObject) value).get(key));
                }
            } else {
                // Reads only public get-prefixed getters, unlike Firebase, which also reads public
                // fields and is-prefixed boolean getters; lists and maps have no such getters, so
                // they become null and delete the path here, where Firebase writes their entries
                // as children.
                for (Method getter : value.getClass().getMethods()) {
                    String name = getter.getName();
                    if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                            && !name.equals("getClass")) {
                        putChild(map, Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("can't write " + value, e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static Integer asInt(String key) {
        try {
            Integer number = Integer.valueOf(key);
            return number.toString().equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
