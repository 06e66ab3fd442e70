/*
 * Runs download groups against a local TestServer, with Robolectric's ConnectivityManager shadow
 * setting the active network and a listener that collects every JSON event into heard. start()
 * serves two small files, registers the listener and begins on a connected Wi-Fi network. Each
 * test then builds a DownloadHandler from DownloadParams and calls the blocking startSyn. The
 * cases are a complete group with hash checking, the offline and Wi-Fi-only refusals, and a group
 * stopped mid-transfer from another thread.
 */
package com.netease.download.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.download.listener.DownloadListenerCore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import testsupport.TestServer;

/** A download group, reached from its package, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHandlerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestServer server;
    private Context context;
    /**
     * In stopEndsARunningGroup the listener fires on a separate thread while the test thread later
     * reads the list, so a thread-safe list is used.
     */
    private final List<JSONObject> heard = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = new TestServer();
        server.serve("/a.txt", "alpha");
        server.serve("/b.txt", "bravo");
        // The listener is set on the shared DownloadListenerCore instance, so it is registered
        // again before every test with that test's fresh heard list.
        DownloadListenerCore.getInstances().setDownloadListener(heard::add);
        network(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void stop() {
        server.close();
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null as the active network info makes the device look offline; otherwise a
        // connected NetworkInfo of the given type is installed.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private DownloadParams params(String name, String md5, boolean wifiOnly) {
        // Each file is written into the temporary folder under its own name; the 5 and the
        // wifiOnly flag are passed straight through to DownloadParams.
        return new DownloadParams(server.url("/" + name), new File(tmp.getRoot(), name).getPath(), md5, 5, wifiOnly);
    }

    @Test
    public void aGroupFetchesEachFileAndTheListenerHearsEach() throws Exception {
        // a.txt gets a hash expected to match "alpha", and b.txt gets one expected not to match.
        // The mismatch is reported as its own event, yet startSyn still returns true and the group
        // ends FINISHED with two events in order.
        DownloadHandler handler = new DownloadHandler(context, Arrays.asList(
                params("a.txt", "2c1743a391305fbf367df8e4f069f9f9", false), params("b.txt", "00000000000000000000000000000000", false)));
        assertTrue(handler.startSyn(context));

        assertEquals(DownloadProxy.STATUS_FINISHED, handler.getStatus());
        assertEquals(2, heard.size());
        assertEquals("a.txt", heard.get(0).getString("filename"));
        assertEquals(DownloadProxy.CODE_OK, heard.get(0).getInt("code"));
        assertEquals(DownloadProxy.CODE_MD5_MISMATCH, heard.get(1).getInt("code"));
        assertEquals("alpha", new String(java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void offlineReportsThirteenAndWifiOnlyWaitsForWifi() throws Exception {
        // The params are Wi-Fi-only with an empty hash. Offline, startSyn returns false and
        // exactly one event with code 13 is reported.
        DownloadHandler handler = new DownloadHandler(context, params("a.txt", "", true));
        network(ConnectivityManager.TYPE_WIFI, false);
        assertFalse(handler.startSyn(context));
        assertEquals(1, heard.size());
        assertEquals(13, heard.get(0).getInt("code"));

        // On a connected mobile network the Wi-Fi-only group returns false again, but it adds no
        // event and sends no request, so the server's request log stays empty.
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertFalse(handler.startSyn(context));
        assertEquals(1, heard.size());
        assertEquals(0, server.requests.size());
    }

    @Test
    public void stopEndsARunningGroup() throws Exception {
        final CountDownLatch sending = new CountDownLatch(1);
        // The handler streams 100 chunks of 8192 bytes with a 50 ms pause after each, about five
        // seconds in all. It releases the latch after the first chunk so the test knows a transfer
        // is under way before stopping it. When the client closes the connection, the writes fail
        // and the exception is swallowed.
        server.handle("/slow.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[8192]);
                    out.flush();
                    sending.countDown();
                    Thread.sleep(50);
                }
                out.close();
            } catch (Exception ignored) {
                // the client went away
            }
        });
        final DownloadHandler handler = new DownloadHandler(context, Arrays.asList(params("slow.bin", "", false), params("a.txt", "", false)));
        // startSyn blocks, so it runs on its own thread; the test waits up to 5 s for the first
        // chunk, calls stop, then joins for up to 5 s.
        Thread run = new Thread(() -> handler.startSyn(context));
        run.start();
        assertTrue(sending.await(5, TimeUnit.SECONDS));
        handler.stop();
        run.join(5000);

        // Only one event arrives, with CODE_STOPPED; a.txt, queued after slow.bin, is never
        // reported.
        assertEquals(DownloadProxy.STATUS_STOPPED, handler.getStatus());
        assertEquals(1, heard.size());
        assertEquals(DownloadProxy.CODE_STOPPED, heard.get(0).getInt("code"));
    }
}
