/*
 * Starts the crash handler for the Unity player's current activity by posting the start call onto
 * that activity's UI thread, with a crash callback that only writes a debug log line.
 */
package com.netease.chu3d;

import android.util.Log;

import com.netease.androidcrashhandler.MyCrashCallBack;
import com.netease.crashhunter.CrashHunter4U3D;
import com.unity3d.player.UnityPlayer;

public class CrashHunterAPI {
	private static final String TAG = "CHU3D";

	public static void StartCH4Unity() throws ClassNotFoundException,NoSuchFieldException, IllegalAccessException {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CrashHunter4U3D.start(UnityPlayer.currentActivity, new MyCrashCallBack() {
					@Override
					public void crashCallBack()
					{
						Log.d(TAG,"CHU3D CallBack.");
					}
				});
				
				Log.v(TAG, "CHU3D");
			}
		});
	}
}
