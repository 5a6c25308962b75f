// Stand-in for Firebase Storage's reference to a file in the bucket (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public Task<Uri> getDownloadUrl() {
        if (!new File(FirebaseStorage.BUCKET, path).isFile()) {
            return Tasks.forException(new Exception("Object does not exist at location: " + path));
        }
        // Gives an already-finished task with a plain loopback link, unlike Firebase, which
        // completes after asking its server.
        return Tasks.forResult(Uri.parse("http://127.0.0.1:" + storage.port + "/" + path));
    }
}
