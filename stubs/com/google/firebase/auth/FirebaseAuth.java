// Stand-in for Firebase Authentication, which no registry serves: a plain sign-in stand-in with
// only the members the app calls. A sign-in succeeds for an e-mail address with an @ and a
// password of 6 or more characters. State lasts as long as the app's process (its Application).
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;
    private static Application process;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        // Creates a new instance for each Application, so state resets between tests; the real
        // FirebaseAuth keeps one instance per FirebaseApp.
        if (instance == null || process != ActivityThread.currentApplication()) {
            instance = new FirebaseAuth();
            process = ActivityThread.currentApplication();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        notifyLater(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Only the format is checked and the task completes at once; real Firebase verifies
        // credentials with its server and completes later.
        if (email.contains("@") && password.length() >= 6) {
            currentUser = new FirebaseUser();
            source.setResult(new AuthResult() { });
            for (AuthStateListener listener : listeners) {
                notifyLater(listener);
            }
        } else {
            source.setException(new Exception("The e-mail address or the password is not valid."));
        }
        return source.getTask();
    }

    private void notifyLater(AuthStateListener listener) {
        main.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }
}
