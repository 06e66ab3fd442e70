/*
 * Launches MainActivity under Robolectric before each test, then drives the voice-recorder
 * callbacks and the crash-report entry points the way the game engine calls them, judging results
 * by logged lines. The voice test initialises recording and reads the settings back from the voice
 * manager. It then fires each callback and expects a matching Voice.OnCallback line under the
 * UnityPlayer tag. The crash test starts the handler and sends an exception through the default
 * uncaught handler. It also checks that project and user data land on the shared default post
 * entity, while each individual post logs only its own parameters.
 */
package com.brimetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brimetix.n2slg.RecorderUtils;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.chu3d.CrashHunterAPI;
import com.netease.crashhunter.CrashHunter4U3D;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.log.NgLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Voice messages and crash reports, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class RecorderAndCrashTest {

    @Before
    public void launch() {
        // setup() runs create, start and resume, so each test begins with MainActivity fully
        // launched.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void assertSent(String message) {
        // A callback message joins its fields with "==" and writes booleans as "1" or "0", so
        // onPlaybackFinish(true) becomes "onPlaybackFinish==1". The field order differs per
        // callback, as the assertions below pin down.
        assertTrue(message, LaunchTest.logged("UnityPlayer", "Voice.OnCallback(" + message + ")"));
    }

    @Test
    public void voiceEventsReachUnity() {
        // The first argument, "Voice", is the receiver in every message assertSent looks for. The
        // value 60 becomes maxDuration and "u2" becomes tousers, and debug logging is switched on
        // by the call.
        RecorderUtils.initRecord("Voice", 60, "http://voice.invalid/up", "ua", "u1", "h", "u2", "1");
        assertTrue(NgLog.isDebug());
        NgVoiceManager vm = RecorderUtils.getVoiceManager();
        assertEquals(60, vm.getVoiceSettings().maxDuration);
        assertEquals("u2", vm.getVoiceSettings().tousers);

        NgVoiceCallback cb = vm.getCallback();
        // onRecordFinish(true, "/a.amr", 3.5f, "mic") comes out reordered as duration, success
        // flag, path, then the last argument: "onRecordFinish==3.5==1==/a.amr==mic".
        cb.onRecordFinish(true, "/a.amr", 3.5f, "mic");
        assertSent("onRecordFinish==3.5==1==/a.amr==mic");
        // For uploads the success flag goes last, so false becomes the trailing "0" after the path
        // and the error text.
        cb.onUploadFinish(false, "/a.amr", "err");
        assertSent("onUploadFinish==/a.amr==err==0");
        cb.onTranslateFinish("/a.amr", "hi");
        assertSent("onTranslateFinish==hi==/a.amr==1");
        cb.onDownloadFinish(true, "/b.amr", "http://x/b");
        assertSent("onDownloadFinish==http://x/b==/b.amr==1");
        cb.onPlaybackFinish(true);
        assertSent("onPlaybackFinish==1");
        cb.onRequestPermissions(false);
        assertSent("onRequestPermissions==0");
    }

    @Test
    public void crashHunterStartsTheHandlerAndPostsReports() throws Exception {
        // The main looper is idled so that any start-up work posted by StartCH4Unity has run
        // before the default uncaught handler is invoked directly on the test thread.
        CrashHunterAPI.StartCH4Unity();
        ShadowLooper.idleMainLooper();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(LaunchTest.logged("CHU3D", "CHU3D CallBack."));

        // setProjectInfo and setUserInfo write into this helper's default post entity, which later
        // posts share; the assertions read the entity back by key.
        MyNetworkUtils net = AndroidCrashHandler.getInstance().getNetworkUtils();
        CrashHunter4U3D.setProjectInfo("proj", "key1");
        CrashHunter4U3D.setVersion("1.2", "r3");
        CrashHunter4U3D.setUserInfo("s1", "u1", "Hero");
        assertEquals("proj", net.getDefaultPostEntity().params.get("project"));
        assertEquals("Hero", net.getDefaultPostEntity().params.get("username"));

        // The four-argument postUserInfo carries its own project (logged as project=p2), and the
        // three-argument form logs username=Third. postScriptDump logs error_type=U3D_ERROR with a
        // file named id1.u3d, while postMessage logs error_type=OTHER.
        CrashHunter4U3D.postUserInfo("s2", "u2", "Other", "p2");
        CrashHunter4U3D.postUserInfo("s3", "u3", "Third");
        CrashHunter4U3D.postScriptDump("id1", "/dump.txt");
        CrashHunter4U3D.postMessage("id2", "lua error");
        assertTrue(LaunchTest.logged("MyNetworkUtils", "project=p2"));
        assertTrue(LaunchTest.logged("MyNetworkUtils", "username=Third"));
        assertTrue(LaunchTest.logged("MyNetworkUtils", "error_type=U3D_ERROR"));
        assertTrue(LaunchTest.logged("MyNetworkUtils", "file id1.u3d"));
        assertTrue(LaunchTest.logged("MyNetworkUtils", "error_type=OTHER"));
        // a report's own params stay off the shared default entity
        assertEquals(null, net.getDefaultPostEntity().params.get("identify"));
    }
}
