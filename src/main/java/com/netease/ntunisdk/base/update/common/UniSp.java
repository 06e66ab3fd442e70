package com.netease.ntunisdk.base.update.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Map;

/**
 * Values kept per SP file in the app's preferences, by key, or by channel and key. The last
 * argument of a setter says whether to write to storage at once (commit) or later (apply); the
 * value reads back at once either way.
 */
public class UniSp {
	private static final String TAG = "UniSp";

	private static SharedPreferences sp(String spName) {
		return SdkMgr.getInst().getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	private static void save(SharedPreferences.Editor editor, boolean commit) {
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}

	public static String getSpString(String spName, String key, String defValue) {
		return sp(spName).getString(key, defValue);
	}

	public static String getSpString(String spName, String channel, String key, String defValue) {
		return getSpString(spName, channel + "_" + key, defValue);
	}

	public static void setSpString(String spName, String key, String value, boolean commit) {
		save(sp(spName).edit().putString(key, value), commit);
	}

	public static void setSpString(String spName, String channel, String key, String value, boolean commit) {
		setSpString(spName, channel + "_" + key, value, commit);
	}

	public static int getSpInt(String spName, String key, int defValue) {
		return sp(spName).getInt(key, defValue);
	}

	public static void setSpInt(String spName, String key, int value, boolean commit) {
		save(sp(spName).edit().putInt(key, value), commit);
	}

	public static long getSpLong(String spName, String key, long defValue) {
		return sp(spName).getLong(key, defValue);
	}

	public static void setSpLong(String spName, String key, long value, boolean commit) {
		save(sp(spName).edit().putLong(key, value), commit);
	}

	public static void showAll(String spName) {
		for (Map.Entry<String, ?> entry : sp(spName).getAll().entrySet()) {
			UniSdkUtils.d(TAG, spName + ": " + entry.getKey() + "=" + entry.getValue());
		}
	}
}
