package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The agreement that ships in the assets is the latest one. A uid's acceptance is kept as the
 * digest of the text it accepted, so an acceptance of another text no longer counts.
 */
public class ProtocolProvider {
	private static final String TAG = "UniSDK ProtocolProvider";
	private static final String SP_NAME = "unisdk_protocol";
	private static final String KEY_LATEST = "latest_protocol";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** Records the digest of the shipped text as the latest agreement. */
	public static void checkLatestProtocol(Context context) {
		String text = getProtocolText(context);
		if (text == null) {
			return;
		}
		String digest = HashUtil.calculateHash("MD5", text.getBytes(StandardCharsets.UTF_8));
		if (digest != null) {
			sp(context).edit().putString(KEY_LATEST, digest).commit();
		}
	}

	public static boolean checkNeedShowProtocolByUid(Context context, String uid) {
		String latest = sp(context).getString(KEY_LATEST, "");
		return !latest.equals(sp(context).getString("uid_" + uid, null));
	}

	public static void saveConfirmByUid(Context context, String uid) {
		sp(context).edit().putString("uid_" + uid, sp(context).getString(KEY_LATEST, "")).commit();
	}

	/** The shipped agreement for the language in use, or null when it is missing. */
	public static String getProtocolText(Context context) {
		try {
			InputStream in = context.getAssets().open(ProtocolGlobalManager.getDefaultProtocolTextFileName());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			UniSdkUtils.e(TAG, "getProtocolText: " + e);
			return null;
		}
	}
}
