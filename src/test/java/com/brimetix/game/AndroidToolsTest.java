/*
 * Robolectric tests that launch MainActivity before each case and then drive AndroidTools through
 * its public calls. They check the results against the real assets, shadowed storage and battery
 * broadcasts, dialogs from the shadow window system and intents recorded by the shadow activity.
 * Each test gets a fresh activity and TemporaryFolder, so files written in one case never reach
 * another.
 */
package com.brimetix.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** AndroidTools as Unity calls it, on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AndroidToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;
    private AndroidTools tools;

    @Before
    public void launch() {
        // The activity is built and set up before AndroidTools is made, and Init is asserted true
        // only after that; every test starts from this state.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tools = new AndroidTools();
        assertTrue(tools.Init());
    }

    @Test
    public void assetFilesAreFoundListedAndCopied() throws Exception {
        assertTrue(tools.DataExist("protocol"));
        assertFalse(tools.DataExist("no_such_dir"));
        assertTrue(tools.FileExistEx("protocol/string.en.txt"));
        // FileExistEx is false for a folder that exists, while DataExist is true for it.
        assertFalse(tools.FileExistEx("protocol"));
        assertTrue(tools.FileExist("push_notify.wav"));
        assertTrue(tools.FileExist("protocol/string.en.txt"));
        assertFalse(tools.FileExist("protocol/none.txt"));
        String[] files = tools.GetFolderFiles("protocol");
        // Sorted so the check does not rest on the order in which assets are listed.
        Arrays.sort(files);
        assertArrayEquals(new String[] {"default.en.html", "string.en.txt"}, files);

        // the copy loop Unity runs: count, then name and copy each, then end
        File out = tmp.newFolder("data");
        // BeginCopyDataFiles returns the file count, 2 here, which bounds the loop below.
        assertEquals(2, tools.BeginCopyDataFiles("protocol"));
        for (int i = 0; i < 2; i++) {
            // The protocol subfolder is made before each copy, so the test does not rest on
            // CopyAFile creating it.
            new File(out, "protocol").mkdirs();
            // With only a destination root, CopyAFile copies the next name from the prepared list
            // and returns 1.
            assertEquals(1, tools.CopyAFile(out.getPath() + "/"));
            // GetNeedCopyFileName(i) gives the asset-relative path, such as
            // protocol/string.en.txt, so joining it to out finds the copied file.
            assertTrue(new File(out, tools.GetNeedCopyFileName(i)).length() > 0);
        }
        // An index past the list, 2 of a count of 2, gives an empty name rather than throwing.
        assertEquals("", tools.GetNeedCopyFileName(2));
        tools.EndCopyDataFile();

        File mirror = tmp.newFolder("mirror");
        // CopyAssets puts the folder's files straight into the target, without the protocol level,
        // which the comparison below checks.
        tools.CopyAssets("protocol", mirror.getPath());
        assertEquals(Files.readString(new File(out, "protocol/string.en.txt").toPath()),
                Files.readString(new File(mirror, "string.en.txt").toPath()));

        File single = new File(tmp.getRoot(), "new/dir/string.txt");
        // The two-argument form writes to a path whose new/dir parents did not exist beforehand.
        tools.CopyAFile("protocol/string.en.txt", single.getPath());
        assertTrue(single.length() > 0);
    }

    @Test
    public void deviceFacts() {
        // With storage removed, the path falls back to "" and the size to 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", tools.GetSDCardPath());
        assertEquals(0, tools.GetInstallAssetsSDCardSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sd = tools.GetSDCardPath();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), sd);
        ShadowStatFs.registerStats(sd, 1000, 600, 500);
        // 500 available blocks times the shadow's 4096-byte block size gives 2,048,000 bytes.
        assertEquals(500L * 4096, tools.GetInstallAssetsSDCardSize());

        assertEquals("com.brimetix.game", tools.GetBundleId());
        assertEquals("1.0", tools.GetBundleVersion());

        // Before any battery broadcast has been sent, the level is -1.
        assertEquals(-1f, tools.GetBatteryLevel(), 0f);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // level divided by scale: 45 / 100 = 0.45.
        assertEquals(0.45f, tools.GetBatteryLevel(), 0.0001f);
    }

    @Test
    public void dialogButtonsSendTheirMessagesToUnity() throws InterruptedException {
        tools.Mess("Title", "Body", "OK", "GameRoot:OnOk:yes");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Unity message is checked only after the main looper has been idled.
        ShadowLooper.idleMainLooper();
        // GameRoot:OnOk:yes is expected to arrive as object GameRoot, method OnOk and argument
        // yes.
        assertTrue(LaunchTest.logged("UnityPlayer", "GameRoot.OnOk(yes)"));

        tools.MessDoubleButton("Title", "Body", "Yes", "No", "GameRoot:OnYes", "GameRoot:OnNo:later");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LaunchTest.logged("UnityPlayer", "GameRoot.OnNo(later)"));
        // Only the pressed button's message is sent; the other never reaches the log.
        assertFalse(LaunchTest.logged("UnityPlayer", "GameRoot.OnYes"));

        tools.ShowProgressDialog("Loading", "Please wait");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        tools.CancleProgressDialog();
        assertFalse(progress.isShowing());

        // from Unity's own thread a cancel right after the show closes that dialog
        Thread unity = new Thread(() -> {
            tools.ShowProgressDialog("Loading", "Again");
            tools.CancleProgressDialog();
        });
        unity.start();
        // join makes both calls finish first, so any work they posted runs in order when the
        // looper is idled.
        unity.join();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void intentsOpenTheUrlAndTheInstaller() {
        // The shadow records the started intent instead of opening anything, and
        // getNextStartedActivity takes it from that record.
        tools.OpenUrl("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());

        // as the platform does when it binds an app that targets 24 or later
        if (activity.getApplicationInfo().targetSdkVersion >= android.os.Build.VERSION_CODES.N) {
            android.os.StrictMode.enableDeathOnFileUriExposure();
        }
        tools.InstallApk("/sdcard/game.apk");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // InstallApk sends the package-archive type and starts the installer in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        tools.InstallApp("/sdcard/game.apk");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), intent.getData());
        // InstallApp sends the plain file uri, without the new-task flag.
        assertEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
