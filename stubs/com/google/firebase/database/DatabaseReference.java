// Stand-in for Firebase Realtime Database's reference to a path (see FirebaseDatabase).
package com.google.firebase.database;

import java.util.Arrays;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String[] more = FirebaseDatabase.split(pathString);
        String[] joined = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, joined, path.length, more.length);
        return new DatabaseReference(database, joined);
    }

    /** A child with a new unique key: 8 characters of time, then 12 of a count, so keys sort in time order. */
    public DatabaseReference push() {
        long time, number;
        synchronized (DatabaseReference.class) {
            time = System.currentTimeMillis();
            pushCount = time == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = time;
            number = pushCount;
        }
        // The last 12 characters encode a count that restarts at zero each millisecond, unlike
        // Firebase, whose push keys end in random characters.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            long part = i < 8 ? time >> (6 * (7 - i)) : number >> (6 * (19 - i));
            key.append(PUSH_CHARS.charAt((int) (part & 63)));
        }
        return child(key.toString());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    /**
     * Returns nothing, unlike Firebase, whose setValue also gives a Task<Void>; the listener here
     * always gets a null error.
     */
    public void setValue(Object value, CompletionListener listener) {
        database.set(path, value);
        database.post(null, () -> listener.onComplete(null, this));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.Listener registered = new FirebaseDatabase.Listener();
        registered.value = listener;
        register(registered);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(getKey(), database.get(path));
        database.post(null, () -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.Listener registered = new FirebaseDatabase.Listener();
        registered.child = listener;
        register(registered);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(registered -> registered.child == listener);
        }
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(registered -> registered.value == listener);
        }
    }

    private void register(FirebaseDatabase.Listener registered) {
        synchronized (database) {
            registered.path = path;
            database.listeners.add(registered);
            database.report(registered, null, database.get(path));
        }
    }
}
