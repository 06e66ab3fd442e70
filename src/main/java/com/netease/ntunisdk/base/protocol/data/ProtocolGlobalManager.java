/*
 * Holds the shared language code and builds language-specific asset and resource names from it.
 * initGlobalInfo reads the per-language label JSON and looks up the per-language logo drawable,
 * collecting both into a GlobalInfo for the dialog.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.InputStream;

import org.json.JSONObject;

public class ProtocolGlobalManager {

	private static final String TAG = "UniSDK ProtocolGlobalManager";
	/**
	 * Written by ProtocolManager before each use; every file and resource name in this class is
	 * derived from it, so it must be set first.
	 */
	public static String sLanguage;
	public final static String DEFAULT_HTML_TEMPLATE = "protocol/default.%s.html"; // String.format(template , lan)
	public final static String LOGO_TEMPLATE = "unisdk_protocol_logo_%s";
	public final static String STRINGS_TEMPLATE = "protocol/string.%s.txt"; // String.format(template , lan)
	
	public static String getDefaultProtocolTextFileName(){
		
		// A null, empty or whitespace-only language falls back to a fixed name; otherwise "en"
		// gives "protocol/default.en.html".
		if (sLanguage == null || TextUtils.isEmpty(sLanguage.trim())) {
			return "unisdk_protocol_default_txt";
		}else {
			return String.format(DEFAULT_HTML_TEMPLATE, sLanguage);
		}

	}

	public static GlobalInfo initGlobalInfo(Context context){
		// With no language there is no GlobalInfo, and the dialog keeps the layout's own logo and
		// texts. A whitespace-only language passes this check.
		if (TextUtils.isEmpty(sLanguage)) {
			return null;
		}
		GlobalInfo globalInfo = new GlobalInfo();
		// 初始化 字符串信息
		readStrings(globalInfo, context,String.format(STRINGS_TEMPLATE,sLanguage));

		//初始化image
		String resNameLogo = String.format(LOGO_TEMPLATE, sLanguage);
		// getIdentifier returns 0 when no such drawable exists, and the dialog skips setting the
		// logo in that case.
		globalInfo.mLogoResId = context.getResources().getIdentifier(resNameLogo, "drawable", context.getPackageName());
		
		return globalInfo;
	}

	private static void readStrings(GlobalInfo globalInfo, Context context, String fileName) {
		try {
			AssetManager assetManager = context.getAssets();
			InputStream isExist = assetManager.open(fileName,AssetManager.ACCESS_BUFFER);
			// available() is taken as the full file length, and the file is read with a single
			// call.
			int size = isExist.available();
			if (size == 0) {
				UniSdkUtils.e(TAG,fileName + " is empty");
				isExist.close();
				return;
			}
			
			byte[] buffer = new byte[size];
			isExist.read(buffer);
			isExist.close();
			String text = new String(buffer, "UTF-8");
			JSONObject jsonObj = new JSONObject(text);
			// optString yields an empty string for a missing key, which the dialog treats as "keep
			// the layout's text".
			globalInfo.title = jsonObj.optString("title");
			globalInfo.confirm = jsonObj.optString("confirm");
			globalInfo.accept = jsonObj.optString("accept");
			globalInfo.reject = jsonObj.optString("reject");
		} catch (Exception e) {
			UniSdkUtils.e(TAG,fileName + " read exception : " + e.getMessage());
		}
	}
	
}
