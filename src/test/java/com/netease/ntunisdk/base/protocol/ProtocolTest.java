/*
 * Exercises the user-agreement dialog through the SdkBase instance found in SdkMgr after
 * MainActivity's launch. The show helper calls showProtocol and polls both the latest dialog and
 * the log, because the agreement is prepared off the main thread and either opens a new dialog or
 * logs that none is needed. Tests then click buttons, swipe the page text, and change language and
 * layout properties. Results are read from view visibility, the USER_COMPACT_OPEN property and the
 * OnProtocolFinish codes logged under UnityPlayer: 0 confirm, 1 accept, 2 reject, 3 already
 * accepted.
 */
package com.netease.ntunisdk.base.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brimetix.game.LaunchTest;
import com.brimetix.game.MainActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import games.h365.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

/** The user agreement, shown through the unisdk that MainActivity started. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private ActivityController<MainActivity> controller;
    private SdkBase sdk;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        sdk = SdkMgr.getInst();
    }

    /** Shows the agreement and waits for its worker thread; returns the dialog, or null if none. */
    private Dialog show(String uid, boolean force) throws InterruptedException {
        // The previous latest dialog is remembered so that a dialog left over from an earlier show
        // is not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        sdk.showProtocol(uid, force);
        // The helper polls up to 200 times, sleeping 10 ms and idling the main looper by 100 ms of
        // simulated time each round, so posted work can open the dialog. After roughly 2 s of real
        // time with neither outcome, the test fails.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest.isShowing()) {
                return latest;
            }
            // When no dialog is needed, this log line is the only sign that the call has finished,
            // so it ends the wait with null.
            if (LaunchTest.logged("UniSDK-protocol-manager", "no need showCompactView")) {
                return null;
            }
        }
        throw new AssertionError("no dialog and no finish");
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling after the click lets any work the click posted to the main looper run before the
        // caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // This sends a down at x=200 and an up dx pixels away 50 ms later. The tests expect dx of
        // -120 to go to the next page, +120 to go back, and +10 to be too short to turn the page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 100, 0));
    }

    private static boolean visible(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String page(Dialog dialog) {
        // The indicator reads "current/total", for example "1/5".
        return ((TextView) dialog.findViewById(R.id.unisdk_protocol_page_tv)).getText().toString();
    }

    @Test
    public void acceptFinishesWithOneAndIsKeptForThatUid() throws Exception {
        Dialog dialog = show("u1", false);
        // While the dialog is open USER_COMPACT_OPEN is "1". An unforced dialog starts on page 1
        // with the confirm row hidden; accepting closes it, resets the property to "0" and reports
        // 1.
        assertEquals("1", sdk.getPropStr("USER_COMPACT_OPEN"));
        assertTrue(page(dialog).startsWith("1/"));
        assertFalse(visible(dialog, R.id.unisdk_protocol_confirm_ll));
        click(dialog, R.id.unisdk_protocol_accept_btn);
        assertFalse(dialog.isShowing());
        assertEquals("0", sdk.getPropStr("USER_COMPACT_OPEN"));
        assertTrue(LaunchTest.logged("UnityPlayer", "SdkCallbackManager.OnProtocolFinish(1)"));

        // The acceptance is stored per uid, so showing again for u1 opens nothing and reports 3.
        assertNull(show("u1", false));
        assertTrue(LaunchTest.logged("UnityPlayer", "SdkCallbackManager.OnProtocolFinish(3)"));
    }

    @Test
    public void anAcceptanceCountsOnlyForTheTextThatWasAccepted() throws Exception {
        click(show("u1", false), R.id.unisdk_protocol_accept_btn);
        // another text (the English one) is the latest now: u1 is asked again
        sdk.setPropStr("COMPACT_LAN", "en");
        assertTrue(show("u1", false) != null);
    }

    @Test
    public void arrowsAndSwipesTurnThePagesWithinBounds() throws Exception {
        Dialog dialog = show("u2", false);
        // substring(2) drops the leading "1/", which works only because the dialog opens on page
        // 1, a single digit.
        String total = page(dialog).substring(2);
        int pages = Integer.parseInt(total);
        assertTrue(pages > 2);
        assertFalse(visible(dialog, R.id.unisdk_protocol_left_btn));
        View content = dialog.findViewById(R.id.unisdk_protocol_tv);
        swipe(content, -120);
        assertEquals("2/" + total, page(dialog));
        assertTrue(visible(dialog, R.id.unisdk_protocol_left_btn));
        swipe(content, 120);
        assertEquals("1/" + total, page(dialog));
        swipe(content, 10);
        assertEquals("1/" + total, page(dialog));
        // This makes pages+1 clicks on the right arrow, two more than the pages-1 needed to reach
        // the end, so the page must stay at total/total and the arrow must be hidden there.
        for (int i = 1; i < pages + 2; i++) {
            click(dialog, R.id.unisdk_protocol_right_btn);
        }
        assertEquals(total + "/" + total, page(dialog));
        assertFalse(visible(dialog, R.id.unisdk_protocol_right_btn));
        click(dialog, R.id.unisdk_protocol_left_btn);
        assertEquals((pages - 1) + "/" + total, page(dialog));
        assertTrue(visible(dialog, R.id.unisdk_protocol_right_btn));
    }

    @Test
    public void rejectFinishesWithTwoAndKillsTheAppsProcesses() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo("com.brimetix.game", android.os.Process.myPid(), null);
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo("com.brimetix.game:push", 4242, null);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 4343, null);
        // The shadow ActivityManager lists this process, a second process whose name extends the
        // package name, and an unrelated one at pid 4343. Rejecting is expected to kill the first
        // two and spare the third.
        Shadows.shadowOf(am).setProcesses(Arrays.asList(main, push, other));

        click(show("u3", false), R.id.unisdk_protocol_reject_btn);
        assertTrue(LaunchTest.logged("UnityPlayer", "SdkCallbackManager.OnProtocolFinish(2)"));
        assertTrue(ShadowProcess.wasKilled(4242));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(ShadowProcess.wasKilled(4343));
        // a rejection is not kept: the uid is asked again
        assertTrue(show("u3", false) != null);
    }

    @Test
    public void forcedShowsOnlyConfirmAndTheAgreeLine() throws Exception {
        // The agree line and its text are set through properties before a forced show. The forced
        // dialog shows only the confirm row, and confirming reports 0.
        sdk.setPropStr("COMPACT_SHOW_AGREE_LINE", "1");
        sdk.setPropStr("COMPACT_AGREE_LINE_TEXT", "Read it all");
        Dialog dialog = show("u4", true);
        assertTrue(visible(dialog, R.id.unisdk_protocol_confirm_ll));
        assertFalse(visible(dialog, R.id.unisdk_protocol_accept_ll));
        assertFalse(visible(dialog, R.id.unisdk_protocol_reject_ll));
        TextView agree = (TextView) dialog.findViewById(R.id.protocol_agree_tv);
        assertTrue(agree.getVisibility() == View.VISIBLE);
        assertEquals("Read it all", agree.getText().toString());
        click(dialog, R.id.unisdk_protocol_confirm_btn);
        assertTrue(LaunchTest.logged("UnityPlayer", "SdkCallbackManager.OnProtocolFinish(0)"));
    }

    @Test
    public void theLanguageBringsItsTextsAndLogo() throws Exception {
        // COMPACT_LAN selects both the strings and the logo; with "en" the logo must be created
        // from unisdk_protocol_logo_en.
        sdk.setPropStr("COMPACT_LAN", "en");
        Dialog dialog = show("u5", false);
        assertEquals("User Agreement", ((TextView) dialog.findViewById(R.id.unisdk_protocol_title_tv)).getText().toString());
        assertEquals("Accept", ((Button) dialog.findViewById(R.id.unisdk_protocol_accept_btn)).getText().toString());
        assertEquals("Reject", ((Button) dialog.findViewById(R.id.unisdk_protocol_reject_btn)).getText().toString());
        ImageView logo = (ImageView) dialog.findViewById(R.id.unisdk_protocol_logo_iv);
        assertEquals(R.drawable.unisdk_protocol_logo_en, Shadows.shadowOf(logo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resumeAndConfigurationChangeResizeTheOpenDialog() throws Exception {
        Dialog dialog = show("u6", false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On Robolectric's default 320 by 470 screen at density 1, the portrait width is expected
        // to be 85% of 320, which is 272. In landscape it is expected to be 60% of 470, which is
        // 282.
        assertEquals((int) (320 * 0.85), lp.width);
        RuntimeEnvironment.setQualifiers("+land");
        // A pause and resume are expected to resize the open dialog for the new orientation, and
        // back in portrait a configuration change does the same.
        controller.pause().resume();
        assertEquals((int) (470 * 0.6), dialog.getWindow().getAttributes().width);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals((int) (320 * 0.85), dialog.getWindow().getAttributes().width);
    }

    @Test
    public void aMissingDefaultTextToasts() {
        sdk.setPropStr("COMPACT_LAN", "fr");
        // With "fr" there is no default text, so constructing a ProtocolManager directly is
        // expected to toast the missing asset path.
        new ProtocolManager(controller.get());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("protocol/default.fr.html"));
    }
}
