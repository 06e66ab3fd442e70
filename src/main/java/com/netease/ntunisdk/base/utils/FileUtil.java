package com.netease.ntunisdk.base.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	/** True when the asset opens as a file. */
	public static boolean isAssetsFileExist(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			in.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
