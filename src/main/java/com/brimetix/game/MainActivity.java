/*
 * Game activity that adds push messaging and SDK lifecycle forwarding on top of the plugin
 * activity it extends. Each lifecycle override calls the superclass first, as Android requires,
 * and then passes the event to the bridge and SDK manager singletons. This way those libraries see
 * the same pause, resume, stop, restart, back and configuration events as the activity.
 */
package com.brimetix.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.gmbridge.UnisdkNtGmBridge;

public class MainActivity extends AndroidPlugin {

	public final static String TAG = "NGPush_" + MainActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Push setup reports back through this callback. The push service is started only on
		// success, and a failure is only logged.
		PushManager.init(this, new PushManager.PushManagerCallback() {
			@Override
			public void onInitSuccess() {
				Log.i(TAG,"onInitSuccess");
				PushManager.startService();
				String devId = PushManager.getDevId();
				Log.d(TAG,"devId=" + devId);
			}

			@Override
			public void onInitFailed(String reason) {
				Log.e(TAG,"onInitFailed:" + reason);
			}
		});
	}

	/**
	 * Permission results go only to PushManager.
	 */
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PushManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with no push notification gives null here and is otherwise ignored.
		NotifyMessage notifyMessage = NotifyMessage.getFrom(intent);
		if (notifyMessage != null) {
			//通过通知栏入口进入
			onPushNotification(notifyMessage);
		}
	}
	private void onPushNotification(NotifyMessage msg){
		Log.d(TAG, "new intent title:" + msg.getTitle() + " msg:" + msg.getMsg() + " ext:" + msg.getExt());
	}

	@Override
	public void onPause() {
		super.onPause();
		UnisdkNtGmBridge.ntOnPause();
		SdkMgr.getInst().handleOnPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		UnisdkNtGmBridge.ntOnResume();
		SdkMgr.getInst().handleOnResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		SdkMgr.getInst().handleOnStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UnisdkNtGmBridge.ntOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnisdkNtGmBridge.ntDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SdkMgr.getInst().handleOnBackPressed();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SdkMgr.getInst().handleOnRestart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
	}
	
	/**
	 * Repeats onResume's steps, including the superclass call, as a public method that is not a
	 * lifecycle override, so it can be called directly.
	 */
	public void ntOnResume() {
		super.onResume();
		UnisdkNtGmBridge.ntOnResume();
		SdkMgr.getInst().handleOnResume();
	}
	
}
