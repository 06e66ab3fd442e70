/*
 * Launches MainActivity, then calls GameUtils' static methods and reads the results from the
 * shadowed clipboard and package manager and from the Unity log. Permission results reach Unity as
 * PermissionCallback.OnPermissionResult, with 1 for granted and 0 for denied, then == and each
 * permission name followed by a dash.
 */
package com.brimetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** GameUtils as Unity calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void copiesTextToTheClipboard() {
        GameUtils.CopyTextToClipboard("invite-code-42");
        // Idled so that any copy posted to the main thread has run before the clipboard is read.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void grantedPermissionsAnswerOne() {
        // Already granted, so the answer 1 arrives after the looper is idled alone, with no
        // request activity to drive.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        GameUtils.RequestPermissions(PERMISSIONS, false);
        ShadowLooper.idleMainLooper();
        assertTrue(LaunchTest.logged("UnityPlayer", "PermissionCallback.OnPermissionResult(1==android.permission.RECORD_AUDIO-)"));
    }

    @Test
    public void deniedPermissionsAnswerZero() {
        shadowOf(activity.getApplication()).denyPermissions(PERMISSIONS);
        GameUtils.RequestPermissions(PERMISSIONS, false);
        ShadowLooper.idleMainLooper();
        // A denied permission makes the library start its PermissionActivity; the test takes that
        // intent and builds the activity itself.
        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Feeds the system's denial directly, with request code 1.
        asking.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED});
        // Idles a further second of looper time, so delayed work that carries the result has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(LaunchTest.logged("UnityPlayer", "PermissionCallback.OnPermissionResult(0==android.permission.RECORD_AUDIO-)"));
    }

    @Test
    public void safeAreaIsTheStatusBarOnlyWhenAVendorReportsANotch() {
        // With no vendor feature set, neither the Huawei nor the vivo check reports a notch, and
        // the safe area width is 0.
        assertFalse(GameUtils.hasNotchInScreenHuaWei());
        assertFalse(GameUtils.hasNotchInScreenViVo());
        assertEquals(0, GameUtils.GetSafeAreaWidth());

        // The OPPO feature flag alone is expected to make GetSafeAreaWidth return the status bar
        // height, looked up by its android dimen name.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        // Keeps the test from passing with both sides at 0.
        assertTrue(statusBar > 0);
        assertEquals(statusBar, GameUtils.GetSafeAreaWidth());
    }
}
