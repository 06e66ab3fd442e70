/*
 * Push receiver that logs new device ids. After the base class has handled a notification, it
 * plays a sound from the app's assets named by the message's ext field.
 */
package com.brimetix.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.io.IOException;

public class GamePushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + GamePushClientReceiver.class.getSimpleName();

    @Override
    public void onGetNewDevId(Context context, String devId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regId:" + devId);

    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        super.onReceiveNotifyMessage(context, notifyMessage);
        try {
            if (notifyMessage != null && notifyMessage.getExt() != null && notifyMessage.getExt().length() > 0) {
                // ext is taken as an asset path. openFd works only for assets stored uncompressed,
                // and a missing or compressed asset raises an IOException, which is logged below.
                AssetFileDescriptor afd = context.getAssets().openFd(notifyMessage.getExt());
                if (afd != null) {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    // The player releases itself when playback ends, so this method keeps no
                    // reference to it.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    // prepare is synchronous, so it runs on the calling thread before playback
                    // starts.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "MediaPlayer error: " + e.getMessage());
        }
    }


}
