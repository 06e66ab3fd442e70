/*
 * Appends one event record with a millisecond timestamp to a JSON array stored as a string through
 * UniSp, and writes it back with commit.
 */
package com.netease.ntunisdk.base.update.common;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records update events in the SP file's "log_req" list, oldest first.
 */
public class LogReq {
	private static final String TAG = "LogReq";
	public static final String KEY = "log_req";

	public static void append(String spName, String event, String name, String url) {
		try {
			// A missing entry starts from an empty array; stored text that isn't a JSON array
			// throws JSONException, and the event is dropped with a warning.
			JSONArray log = new JSONArray(UniSp.getSpString(spName, KEY, "[]"));
			log.put(new JSONObject().put("event", event).put("name", name).put("url", url)
					.put("time", System.currentTimeMillis()));
			UniSp.setSpString(spName, KEY, log.toString(), true);
			UniSdkUtils.d(TAG, event + " " + name + " " + url);
		} catch (JSONException e) {
			UniSdkUtils.w(TAG, "append: " + e);
		}
	}
}
