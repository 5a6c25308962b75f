package com.ht507.sertracenencuestas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The update check at start, against an update server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedApkIsDeleted() throws IOException {
        MainActivity activity = startWithVersionTxt("10 nueva.apk");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/survey/";
        assertEquals(base + "nueva.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EjemploEncuesta.apk");
        assertEquals("file://" + apk.getPath(), shadowOf(downloads.getRequest(0)).getDestination().toString());

        apk.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(activity).clearNextStartedActivities();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        MainActivityTest.idle();
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrBadTextDownloadsNothing() throws IOException {
        for (String versionTxt : new String[] {"9 vieja.apk", "sin version"}) {
            MainActivity activity = startWithVersionTxt(versionTxt);
            assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
            server.stop(0);
        }
    }

    private MainActivity startWithVersionTxt(String versionTxt) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/survey/version.txt", exchange -> {
            byte[] body = versionTxt.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        MainActivityTest.preferences().edit()
                .putString("updateurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/survey/").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
