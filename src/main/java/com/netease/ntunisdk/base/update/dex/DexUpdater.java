package com.netease.ntunisdk.base.update.dex;

import android.net.Uri;

import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.UniSp;

import java.io.IOException;

import org.json.JSONObject;

public class DexUpdater {
	private static final String SP_NAME = "unisdk_dynamic_info";

	/**
	 * Asks the patch server, whose address is the "update_url" setting kept with game_id in
	 * unisdk_dynamic_info, for the patch of channel at version.
	 */
	static JSONObject reqUniVersion(String channel, String version) throws IOException {
		String url = Uri.parse(UniSp.getSpString(SP_NAME, "update_url", "")).buildUpon()
				.appendQueryParameter("game_id", UniSp.getSpString(SP_NAME, "game_id", ""))
				.appendQueryParameter("channel", channel)
				.appendQueryParameter("version", version)
				.build().toString();
		return CommonUpdater.getVersion(url);
	}
}
