/*
 * Runs MainActivity through its whole lifecycle under Robolectric and checks, by their log lines,
 * that each callback reaches the UniSDK base, the GM bridge and the push manager. The static
 * logged helper is shared by the other tests in this package.
 */
package com.brimetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.push.utils.NotifyMessage;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The README's start command: MainActivity launched through create, start and resume. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void printLog() {
        // Echoes each log line to stdout, so a failing run shows what was logged.
        ShadowLog.stream = System.out;
    }

    /**
     * True when any captured item has exactly this tag and a message containing the text; since it
     * matches a substring, "devId=" matches whatever id follows.
     */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void launchRunsTheLifecycleThroughUnisdkAndPush() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Idled so that init callbacks posted during setup have run before the checks.
        ShadowLooper.idleMainLooper();

        // UnityPlayer.currentActivity and SdkMgr's context must both be the launched activity
        // itself.
        assertEquals(activity, UnityPlayer.currentActivity);
        assertTrue(SdkMgr.getInst().getContext() == activity);
        assertTrue(logged(MainActivity.TAG, "onInitSuccess"));
        assertTrue(logged(MainActivity.TAG, "devId="));
        // the push service hands the device id to the receiver that the manifest declares
        assertTrue(logged(GamePushClientReceiver.TAG, "regId:"));

        // newIntent delivers a NotifyMessage packed into an intent, and MainActivity is expected
        // to log its three fields.
        controller.newIntent(new NotifyMessage("Event", "Come back", "push_notify.wav").putTo(new Intent()));
        assertTrue(logged(MainActivity.TAG, "new intent title:Event msg:Come back ext:push_notify.wav"));

        // A grant result of 0 is PERMISSION_GRANTED; request code 7 should reach PushManager
        // unchanged.
        activity.onRequestPermissionsResult(7, new String[] {"android.permission.RECORD_AUDIO"}, new int[] {0});
        assertTrue(logged("PushManager", "onRequestPermissionsResult 7"));

        // Only the pause line is checked at once; the later steps run through to destroy, and
        // their log lines are checked together afterwards.
        controller.pause();
        assertTrue(logged("UnisdkNtGmBridge", "ntOnPause"));
        controller.stop();
        controller.restart();
        // A copy of the current configuration, so the change callback fires without altering
        // anything.
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onActivityResult(1, 2, null);
        assertTrue(logged("UnisdkNtGmBridge", "ntOnActivityResult 1 2"));
        activity.onBackPressed();
        controller.destroy();
        assertTrue(logged("UniSDK Base", "handleOnStop"));
        assertTrue(logged("UniSDK Base", "handleOnRestart"));
        assertTrue(logged("UniSDK-protocol-manager", "handleOnConfigurationChanged"));
        assertTrue(logged("UniSDK Base", "handleOnBackPressed"));
        assertTrue(logged("UnisdkNtGmBridge", "ntDestroy"));
    }
}
