/*
 * Runs a JDK HttpServer on the loopback address and points the app's updateurl preference at it.
 * The version.txt handler blocks on the release latch, so a test can first prove the activity
 * finished setup without waiting, then call finishCheck to let the server answer. The results are
 * read from Robolectric's DownloadManager shadow and from the log.
 */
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** The update check at start, against an update server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private HttpServer server;
    /**
     * The latch is counted down only once, and later waits return at once, so the second pass in
     * sameVersionOrBadTextDownloadsNothing is never held back.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * It is volatile because the server thread writes it and the test thread reads it.
     */
    private volatile boolean answered;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedApkIsDeleted() throws IOException {
        MainActivity activity = startWithVersionTxt("10 nueva.apk");
        // It is still false here because the handler is blocked on release.
        assertFalse("the screen must not wait for the update server", answered);
        // Version 10 is newer than the installed one, which the other test treats as 9. The check
        // therefore logs the apk name under AppName and queues one download.
        finishCheck("AppName", "nueva.apk");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/survey/";
        // The download URI is the update URL plus the apk name, and the file goes to the public
        // Downloads folder as EjemploEncuesta.apk.
        assertEquals(base + "nueva.apk", shadowOf(downloads.getRequest(0)).getUri().toString());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "EjemploEncuesta.apk");
        assertEquals("file://" + apk.getPath(), shadowOf(downloads.getRequest(0)).getDestination().toString());

        // Writes bytes that are not a valid apk where the download would land, then sends a
        // download-complete broadcast with id 0.
        apk.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(apk)) {
            out.write("not an apk".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(activity).clearNextStartedActivities();
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        MainActivityTest.idle();
        // The app must delete a file that fails its check and must not start an install screen.
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionOrBadTextDownloadsNothing() throws IOException {
        // Both the same version 9 and text without a number end with no download. Each pass builds
        // a new server on a new port.
        for (String versionTxt : new String[] {"9 vieja.apk", "sin version"}) {
            MainActivity activity = startWithVersionTxt(versionTxt);
            // For both inputs the raw text is logged under Contents Of URL. Only the parsable one
            // also logs its apk name under AppName.
            finishCheck("Contents Of URL", versionTxt);
            if (versionTxt.equals("9 vieja.apk")) {
                finishCheck("AppName", "vieja.apk");
            }
            assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
            // The server is stopped here because the next pass replaces this field.
            server.stop(0);
        }
    }

    private MainActivity startWithVersionTxt(String versionTxt) throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/survey/version.txt", exchange -> {
            try {
                // The wait lasts at most five seconds, so the server still answers if a test never
                // releases it.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = versionTxt.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // This is set only after the body has been sent.
            answered = true;
        });
        server.start();
        MainActivityTest.preferences().edit()
                .putString("updateurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/survey/").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the update server answer, then waits for the check, which runs in the background, to log its end. */
    private void finishCheck(String tag, String message) {
        release.countDown();
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for at most 10 seconds without idling, since the check runs off the
        // main thread.
        while (ShadowLog.getLogsForTag(tag).stream().noneMatch(log -> log.msg.equals(message)) && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(10000000);
        }
        // Drains the main looper so any work the check posted back, such as a download request,
        // runs before the asserts.
        MainActivityTest.idle();
    }
}
