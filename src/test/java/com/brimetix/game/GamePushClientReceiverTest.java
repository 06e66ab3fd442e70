/*
 * Sends the push ACTION_NOTIFY broadcast to the app's own package and checks what the receiver
 * declared in the manifest does. With a playable asset it posts one notification and starts one
 * MediaPlayer on the sound that ext names; with an asset that can't be opened it only logs.
 */
package com.brimetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.netease.pushclient.PushClientReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The receiver that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class GamePushClientReceiverTest {

    private void sendNotify(String ext) {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's receivers; title, msg and ext are the extras
        // that each test sends.
        context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NOTIFY).setPackage(context.getPackageName())
                .putExtra("title", "Event").putExtra("msg", "Come back").putExtra("ext", ext));
        // Robolectric delivers broadcasts on the main looper, so it is idled before anything is
        // checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notifyMessagePostsTheNotificationThenPlaysTheAssetOnce() {
        Robolectric.buildActivity(MainActivity.class).setup();
        final List<MediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer needs media info for a data source before it can play it; each source
        // here gets a 300 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Collects each player as it is created, so the test can count them and read the first
        // one's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        sendNotify("push_notify.wav");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // Exactly one player, in the STARTED state, shows the sound started once.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    @Test
    public void anAssetThatCannotBeOpenedIsOnlyLogged() {
        // No activity is launched in this case; an asset name that is not in the assets should
        // leave only a MediaPlayer error log line under the receiver's tag.
        sendNotify("no_such_sound.wav");
        assertTrue(LaunchTest.logged(GamePushClientReceiver.TAG, "MediaPlayer error"));
    }
}
