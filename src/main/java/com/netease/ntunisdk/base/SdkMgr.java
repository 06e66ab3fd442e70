package com.netease.ntunisdk.base;

import android.app.Activity;

/**
 * Holds the unisdk instance that AndroidPlugin started.
 */
public class SdkMgr {
	private static SdkBase sInst;

	public static SdkBase init(Activity activity) {
		sInst = new SdkBase(activity);
		sInst.init();
		return sInst;
	}

	public static SdkBase getInst() {
		return sInst;
	}
}
