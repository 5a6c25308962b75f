// Stand-in for Firebase Realtime Database's snapshot: the data at one path when an event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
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
        return key;
    }

    /** A String, Boolean, Long, Double, or a map of the children; null where there is no data. */
    public Object getValue() {
        return value;
    }

    /**
     * Only casts the stored value, turning a number into an Integer when one is asked for, unlike
     * Firebase, which also maps data onto a class's fields and setters; other mismatches throw
     * ClassCastException here.
     */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == Integer.class && value instanceof Number) {
            return valueType.cast(((Number) value).intValue());
        }
        return valueType.cast(value);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String[] keys = FirebaseDatabase.split(path);
        for (String part : keys) {
            node = FirebaseDatabase.childOf(node, part);
        }
        return new DataSnapshot(keys.length == 0 ? key : FirebaseDatabase.key(keys), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
