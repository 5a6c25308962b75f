// Stand-in for Firebase Storage, which no registry serves: a small working replacement of the
// server. Its bucket is the folder stubs/storage/, served over HTTP on 127.0.0.1 by this class.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {

    static final File BUCKET = new File("stubs", "storage");

    private static FirebaseStorage instance;

    final int port;

    private FirebaseStorage() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(BUCKET, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    /**
     * Unlike Firebase, which takes its bucket from the default FirebaseApp, this stub needs no
     * app, and it binds port 0 so the system picks a free port.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            try {
                instance = new FirebaseStorage();
            } catch (IOException e) {
                throw new IllegalStateException("the storage server can't start", e);
            }
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
