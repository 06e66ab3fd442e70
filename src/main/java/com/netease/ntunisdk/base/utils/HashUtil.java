package com.netease.ntunisdk.base.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import com.netease.ntunisdk.base.UniSdkUtils;

public class HashUtil {
	/** The file's digest as lower-case hex, or null when it can't be read. */
	public static String calculateHash(String algorithm, String filePath) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			InputStream in = new FileInputStream(filePath);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				digest.update(buf, 0, len);
			}
			in.close();
			return hex(digest.digest());
		} catch (Exception e) {
			UniSdkUtils.w("HashUtil", "calculateHash: " + e);
			return null;
		}
	}

	/** The digest of data as lower-case hex, or null for an unknown algorithm. */
	public static String calculateHash(String algorithm, byte[] data) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(data));
		} catch (Exception e) {
			UniSdkUtils.w("HashUtil", "calculateHash: " + e);
			return null;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
