package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.os.Bundle;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity player activity that starts unisdk with itself. The agreement's finish code is passed
 * on to Unity's SdkCallbackManager.
 */
public class AndroidPlugin extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdkBase sdk = SdkMgr.init(this);
		sdk.setProtocolFinishListener(new SdkBase.ProtocolFinishListener() {
			@Override
			public void onProtocolFinish(int code) {
				UnityPlayer.UnitySendMessage("SdkCallbackManager", "OnProtocolFinish", String.valueOf(code));
			}
		});
	}
}
