/*
 * Drives UniBaseUpdater against a local patch server whose /patch handler answers each channel
 * query from the answers map, while /files/ serves the same PATCH bytes for every name. start()
 * seeds the unisdk_dynamic_info store with the update URL and the app and device facts that patch
 * rules are matched against. Outcomes are read back from the event log stored under LogReq.KEY, a
 * JSON array of objects with event and name fields that events() filters. Matched patches are
 * expected to download, but none is verified, preloaded or kept in the folder.
 */
package com.netease.ntunisdk.base.update.dex;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.brimetix.game.MainActivity;
import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UniSp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.TestServer;

/** The patch update, reached from its package, against a patch server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UniBaseUpdaterTest {
    private static final String SP = "unisdk_dynamic_info";
    private static final byte[] PATCH = "not a real dex".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private TestServer server;
    /**
     * This maps a channel name to its JSON answer; a channel with no entry gets an empty JSON
     * object.
     */
    private final Map<String, Object> answers = new HashMap<>();

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        server = new TestServer();
        server.handle("/patch", exchange -> {
            // The channel comes from the request's query string, so one handler answers base,
            // extras and each configured channel.
            String channel = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("channel");
            Object answer = answers.containsKey(channel) ? answers.get(channel) : new JSONObject();
            TestServer.send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.serve("/files/", PATCH);
        UniSp.setSpString(SP, "update_url", server.url("/patch"), false);
        UniSp.setSpString(SP, "game_id", "g1", false);
        // "c1;c2" lists two channels that are queried separately; only c1 is given its own
        // unisdk_ver, "2.0(5)".
        UniSp.setSpString(SP, "channel", "c1;c2", false);
        UniSp.setSpString(SP, "unibase_ver", "1.0", false);
        UniSp.setSpString(SP, "unibase_sub_ver", "1", false);
        UniSp.setSpString(SP, "c1", "unisdk_ver", "2.0(5)", false);
        UniSp.setSpInt(SP, "app_ver", 120, false);
        UniSp.setSpString(SP, "package_name", "com.brimetix.game", false);
        UniSp.setSpString(SP, "udid", "U1", false);
        UniSp.setSpString(SP, "mac", "M1", false);
        UniSp.setSpString(SP, "mobile_ver", "14", true);
    }

    @After
    public void stop() {
        server.close();
    }

    private JSONObject patch(String name, String version) throws Exception {
        // Every patch gets the same hash string, a size equal to PATCH's length and a URL under
        // /files/, so the rule fields set by each test are the only difference between entries.
        return new JSONObject().put("unisdk_ver", version).put("name", name).put("channel", "ch_" + name)
                .put("hash_value", "c2lnbmF0dXJl").put("size", PATCH.length)
                .put("download_url", server.url("/files/" + name));
    }

    private List<String> events(String event) throws Exception {
        List<String> names = new ArrayList<>();
        // An empty log defaults to "[]", so events() then returns an empty list.
        JSONArray log = new JSONArray(UniSp.getSpString(SP, LogReq.KEY, "[]"));
        for (int i = 0; i < log.length(); i++) {
            if (log.getJSONObject(i).getString("event").equals(event)) {
                names.add(log.getJSONObject(i).getString("name"));
            }
        }
        return names;
    }

    @Test
    public void matchingPatchesAreDownloadedAndRefusedWithoutTheKeysSignature() throws Exception {
        // The base entries are checked against the stored base version 1.0 and sub-version 1.
        // "1.0(1)" repeats it, and of the three entries only base_new.dex is expected to match.
        answers.put("base", new JSONObject().put("data", new JSONArray()
                .put(patch("base_same.dex", "1.0(1)")).put(patch("base_new.dex", "1.1(0)")).put(patch("base_later.dex", "1.2(0)"))));
        // c1's patch is limited to games g2 and g3, which excludes the stored g1; c2 has no game
        // rule and matches.
        answers.put("c1", patch("c1.dex", "2.1(0)").put("game_id", "g2,g3"));
        answers.put("c2", patch("c2.dex", "3.0(0)"));
        answers.put("extras", new JSONObject().put("data", new JSONArray().put(patch("extra.dex", "1.1"))));
        File dir = tmp.newFolder("dex");

        assertEquals(0, UniBaseUpdater.checkAndDownload(dir));

        assertEquals(Arrays.asList("base_new.dex", "c2.dex", "extra.dex"), events("match_patch_info"));
        assertEquals(Arrays.asList("base_new.dex", "c2.dex", "extra.dex"), events("download_patch_success"));
        assertEquals(0, events("verify_patch_success").size());
        assertEquals(0, events("preload_patch_success").size());
        // Nothing passed verification, so the folder stays empty and the recorded patch count
        // stays 0.
        assertEquals(0, dir.listFiles().length);
        assertEquals(0, UniSp.getSpInt(SP, "KEY_PATCH_DEX_CNT", 0));
        // channel c1 asks with its version before "("
        assertEquals(1, server.requests.stream().filter(r -> r.contains("channel=c1&version=2.0 ")).count());
    }

    @Test
    public void shouldDownloadRulesSkipWhatTheyDoNotMatch() throws Exception {
        File dir = tmp.newFolder("dex");
        // One patch is recorded at index 0 with its path and hash, and a last hash is stored under
        // channel ch_lasthash.dex. Entries named recorded.dex, reusing the recorded hash, or
        // repeating that last hash are all expected to be skipped.
        UniSp.setSpInt(SP, "KEY_PATCH_DEX_CNT", 1, false);
        UniSp.setSpString(SP, "KEY_PATCH_DEX_0", new File(dir, "recorded.dex").getPath(), false);
        UniSp.setSpString(SP, "KEY_PATCH_DEX_0_hash_value", "cmVjb3JkZWQ=", false);
        UniSp.setSpString(SP, "ch_lasthash.dex", "hash_value", "c2lnbmF0dXJl", true);
        // Each entry breaks one rule against the stored facts: version 1.0, game g1, app_ver 120,
        // the package name, udid U1, mac M1 and mobile_ver 14. udid "U10,U2" and mac "M10" show
        // that lists are matched by whole items, not by substring. Only all_listed.dex, where
        // every rule is "*" or a list containing the stored value, is expected to match.
        answers.put("extras", new JSONObject().put("data", new JSONArray()
                .put(patch("same_version.dex", "1.0"))
                .put(patch("bad_hash.dex", "1.1").put("hash_value", "A"))
                .put(patch("missing_size.dex", "1.1").put("size", (Object) null))
                .put(patch("low_probability.dex", "1.1").put("probability", "30"))
                .put(patch("other_game.dex", "1.1").put("game_id", "g2"))
                .put(patch("other_app_ver.dex", "1.1").put("app_ver", "100,110"))
                .put(patch("other_package.dex", "1.1").put("package_name", "com.other"))
                .put(patch("other_udid.dex", "1.1").put("udid", "U2,U3"))
                .put(patch("other_mac.dex", "1.1").put("mac", "M2"))
                .put(patch("udid_within.dex", "1.1").put("udid", "U10,U2"))
                .put(patch("mac_within.dex", "1.1").put("mac", "M10"))
                .put(patch("other_mobile.dex", "1.1").put("mobile_ver", "13"))
                .put(patch("recorded.dex", "1.1"))
                .put(patch("recorded_hash.dex", "1.1").put("hash_value", "cmVjb3JkZWQ="))
                .put(patch("lasthash.dex", "1.1"))
                .put(patch("all_listed.dex", "1.1").put("probability", "*").put("game_id", "g9,g1")
                        .put("app_ver", "120").put("package_name", "*").put("udid", "U0,U1").put("mac", "*").put("mobile_ver", "14"))));

        UniBaseUpdater.checkAndDownload(dir);

        assertEquals(Arrays.asList("all_listed.dex"), events("match_patch_info"));
    }

    @Test
    public void validateDexChecksEachRecordedPatch() throws Exception {
        File dir = tmp.newFolder("dex");
        // An empty folder with nothing recorded returns 10. With one recorded patch whose notify
        // flag is set, the result is 11 and apply_patch_success is logged for p.dex.
        assertEquals(10, UniBaseUpdater.validateDex(dir));

        File patch = new File(dir, "p.dex");
        java.nio.file.Files.write(patch.toPath(), PATCH);
        UniSp.setSpInt(SP, "KEY_PATCH_DEX_CNT", 1, false);
        UniSp.setSpString(SP, "KEY_PATCH_DEX_0", patch.getPath(), false);
        UniSp.setSpString(SP, "KEY_PATCH_DEX_0_hash_value", "c2lnbmF0dXJl", false);
        UniSp.setSpInt(SP, "KEY_PATCH_DEX_0_notify", 1, true);
        assertEquals(11, UniBaseUpdater.validateDex(dir));
        assertEquals(Arrays.asList("p.dex"), events("apply_patch_success"));
    }
}
