package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.netease.ntunisdk.base.protocol.ProtocolManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The unisdk instance: keeps the props that the game sets and the SDK reads, takes the activity's
 * lifecycle calls and owns the user-agreement dialog.
 */
public class SdkBase {
	private static final String TAG = "UniSDK Base";

	public interface ProtocolFinishListener {
		void onProtocolFinish(int code);
	}

	private final Activity mActivity;
	private final Map<String, String> mProps = new HashMap<String, String>();
	private ProtocolManager mProtocolManager;
	private ProtocolFinishListener mProtocolFinishListener;

	SdkBase(Activity activity) {
		mActivity = activity;
	}

	void init() {
		mProtocolManager = new ProtocolManager(mActivity);
	}

	public Context getContext() {
		return mActivity;
	}

	public String getPropStr(String key) {
		String value = mProps.get(key);
		return value == null ? "" : value;
	}

	public void setPropStr(String key, String value) {
		mProps.put(key, value);
	}

	public void setPropInt(String key, int value) {
		mProps.put(key, String.valueOf(value));
	}

	/** Shows the user agreement for uid; the outcome comes back through protocolFinish. */
	public void showProtocol(String uid, boolean force) {
		mProtocolManager.showProtocol(uid, force);
	}

	public void setProtocolFinishListener(ProtocolFinishListener listener) {
		mProtocolFinishListener = listener;
	}

	/**
	 * 0 confirmed (forced), 1 accepted, 2 rejected, 3 no dialog needed.
	 */
	public void protocolFinish(int code) {
		UniSdkUtils.i(TAG, "protocolFinish code=" + code);
		if (mProtocolFinishListener != null) {
			mProtocolFinishListener.onProtocolFinish(code);
		}
	}

	public void handleOnPause() {
		UniSdkUtils.i(TAG, "handleOnPause");
	}

	public void handleOnResume() {
		mProtocolManager.handleOnResume();
	}

	public void handleOnStop() {
		UniSdkUtils.i(TAG, "handleOnStop");
	}

	public void handleOnRestart() {
		UniSdkUtils.i(TAG, "handleOnRestart");
	}

	public void handleOnBackPressed() {
		UniSdkUtils.i(TAG, "handleOnBackPressed");
	}

	public void handleOnConfigurationChanged(Configuration newConfig) {
		mProtocolManager.handleOnConfigurationChanged(newConfig);
	}
}
