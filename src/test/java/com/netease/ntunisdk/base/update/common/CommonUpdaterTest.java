/*
 * Tests CommonUpdater's version fetch and its plain and resumable downloads against a local
 * TestServer serving 20000 seeded random bytes. Resumable downloads keep their progress in the
 * download_cont_info store under the target path plus "size" and "time". The tests seed those
 * entries the way an interrupted transfer would leave them. Each test then checks the Range header
 * sent, the final file bytes and the reset offset.
 */
package com.netease.ntunisdk.base.update.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimetix.game.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import testsupport.TestServer;

/** CommonUpdater against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CommonUpdaterTest {
    /**
     * This is the store name whose keys are the target path with "size" or "time" appended.
     */
    private static final String SP = "download_cont_info";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestServer server;
    private final byte[] body = new byte[20000];

    @Before
    public void start() throws IOException {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Seed 1 makes the body the same bytes on every run.
        new Random(1).nextBytes(body);
        server = new TestServer();
        server.serve("/file.bin", body);
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void getsTheVersionAndDownloadsTheFile() throws Exception {
        server.serve("/version", "{\"version\": \"2.1\", \"url\": \"http://x/y\"}");
        assertEquals("2.1", CommonUpdater.getVersion(server.url("/version")).getString("version"));
        // a version body cut off mid-way is a read error
        server.handle("/cut", exchange -> {
            // A length of 0 selects a chunked response. The handler writes part of a JSON object
            // and then throws, which ends the exchange, so getVersion must surface an IOException
            // rather than a parse result.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("{\"version\"".getBytes());
            exchange.getResponseBody().flush();
            throw new IOException("cut");
        });
        try {
            CommonUpdater.getVersion(server.url("/cut"));
            throw new AssertionError("a cut body should give IOException");
        } catch (IOException expected) {
        }

        File file = tmp.newFile("plain.bin");
        assertTrue(CommonUpdater.download(server.url("/file.bin"), file.getPath()));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aCutTransferResumesFromTheSavedOffset() throws Exception {
        // what a transfer cut after 12288 bytes leaves: the bytes and the saved offset
        File file = tmp.newFile("resume.bin");
        Files.write(file.toPath(), java.util.Arrays.copyOf(body, 12288));
        // The saved offset equals the 12288 bytes already on disk, and a current time keeps it
        // fresh. The download must ask for bytes=12288-, end with the whole body, and reset the
        // size entry to 0.
        UniSp.setSpLong(SP, file.getPath() + "size", 12288, true);
        UniSp.setSpLong(SP, file.getPath() + "time", System.currentTimeMillis(), true);

        assertTrue(CommonUpdater.download(server.url("/file.bin"), file.getPath(), true));
        assertEquals("GET /file.bin Range=bytes=12288- Authorization=null", server.requests.get(0));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(0, UniSp.getSpLong(SP, file.getPath() + "size", -1));

        // a server that ignores Range sends the whole file: only the rest is written
        server.handle("/whole.bin", exchange -> TestServer.send(exchange, 200, body));
        // The offset is saved again after the reset. /whole.bin answers 200 with all 20000 bytes,
        // and the file must still equal body rather than grow to 32288 bytes.
        UniSp.setSpLong(SP, file.getPath() + "size", 12288, true);
        assertTrue(CommonUpdater.download(server.url("/whole.bin"), file.getPath(), true));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anOffsetOverADayOldStartsOver() throws Exception {
        File file = tmp.newFile("old.bin");
        UniSp.setSpLong(SP, file.getPath() + "size", 5000, true);
        // Two days is 172800000 ms before now, more than one day, so the saved 5000 is ignored and
        // the request starts from byte 0.
        UniSp.setSpLong(SP, file.getPath() + "time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L, true);
        assertTrue(CommonUpdater.download(server.url("/file.bin"), file.getPath(), true));
        assertEquals("GET /file.bin Range=bytes=0- Authorization=null", server.requests.get(0));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }
}
