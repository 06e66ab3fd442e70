/*
 * Fetches a JSON document and downloads files over HTTP GET through NetUtil.doHttpReq, each with a
 * stream handler that consumes the response body. Resumable downloads keep, per file path in the
 * SP_NAME preferences, the bytes written so far under filePath+"size" and the time of the last
 * write under filePath+"time". download reads these to pass a START offset, and the handler
 * re-reads them to choose where to write, so both use the same one-day expiry rule.
 */
package com.netease.ntunisdk.base.update.common;

import android.text.format.DateUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUpdater {
	private static final String SP_NAME = "download_cont_info";

	private static final String TAG = "CommonUpdater";

	/**
	 * Reads the whole body line by line, appending "\n" after each line, and parses the text as
	 * one JSONObject; read errors are logged and rethrown.
	 */
	public static JSONObject getVersion(String url) throws IOException {
		return (JSONObject) NetUtil.doHttpReq(url, null, "GET", null, new NetUtil.InputStreamDealer<JSONObject>() {

			@Override
			public JSONObject process(InputStream in) throws IOException, JSONException {
				String result = null;
				try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                    	sb.append(line).append("\n");
                    }
                    reader.close();
                    result = sb.toString();
                } catch (IOException e) {
                	UniSdkUtils.w(TAG, "" + e);
                	throw e;
                }
				// A body that is not a JSON object makes this throw JSONException out of process.
				return new JSONObject(result);
			}

		});
	}

	/**
	 * Without resuming, the target file is overwritten from the start.
	 */
	public static boolean download(String url, String filePath) throws IOException {
		return download(url, filePath, false);
	}

	public static boolean download(String url, String filePath, boolean continueBroken) throws IOException {
		Map<String, Object> argMap = null;
		if (continueBroken) {
			argMap = new HashMap<String, Object>();
			// Missing keys default to 0, so a never-saved path has an elapsed time far beyond a
			// day and starts at offset 0.
			long lastTime = UniSp.getSpLong(SP_NAME, filePath + "time", 0l);
			long lastStart = UniSp.getSpLong(SP_NAME, filePath + "size", 0l);
			// a saved resume offset older than one day is discarded
			if (DateUtils.DAY_IN_MILLIS < (System.currentTimeMillis() - lastTime)) {
				lastStart = 0l;
			}
			// argMap stays null when not resuming, so START is only sent for resumable downloads.
			argMap.put(CommonDownloadDealer.START, lastStart);
		}
		
		return (Boolean) NetUtil.doHttpReq(url, null, "GET", argMap, new CommonDownloadDealer(filePath, continueBroken));
	}

	/**
	 * Writes the response body to mFilePath and returns true once the stream ends; mIsCont picks
	 * resumable random-access writes or a fresh overwrite.
	 */
	static class CommonDownloadDealer implements NetUtil.InputStreamDealer<Boolean> {

		private String mFilePath;
		private boolean mIsCont;

		final static String START = "START";

		public CommonDownloadDealer(String filePath, boolean isCont) {
			mFilePath = filePath;
			mIsCont = isCont;
		}

		@Override
		public Boolean process(InputStream in) throws IOException, JSONException {
			FileOutputStream fos = null;
			byte[] buf = new byte[4096];
			int ch = -1;
			long total = 0;
			if (mIsCont) {
				long lastTime = UniSp.getSpLong(SP_NAME, mFilePath + "time", 0l);
				long lastStart = UniSp.getSpLong(SP_NAME, mFilePath + "size", 0l);
				if (DateUtils.DAY_IN_MILLIS < (System.currentTimeMillis() - lastTime)) {
					lastStart = 0l;
				}
				// Writing starts at the same offset download sent as START.
				total = lastStart;

				RandomAccessFile randomfile = new RandomAccessFile(mFilePath, "rwd");
				try {
					randomfile.seek(total);
					while ((ch = in.read(buf)) != -1) {
						randomfile.write(buf, 0, ch);
						total += ch;

						// Saving after every chunk lets an interrupted download resume from the
						// last written byte, e.g. starting at 8192 with three full 4096-byte reads
						// stores 20480.
						UniSp.setSpLong(SP_NAME, mFilePath + "time", System.currentTimeMillis(), false);
						UniSp.setSpLong(SP_NAME, mFilePath + "size", total, true);
						UniSdkUtils.d(TAG, "download " + mFilePath + ":" + total);
					}
				} finally {
					randomfile.close();
				}
				// Once the stream ends the saved size is reset to 0, so a later resumable download
				// of this path starts from the beginning.
				UniSp.setSpLong(SP_NAME, mFilePath + "size", 0l, true);
				return true;
			} else {
				// Failure to open or write the file is logged and returns false instead of
				// throwing.
				try {
					fos = new FileOutputStream(mFilePath);
					while ((ch = in.read(buf)) != -1) {
						fos.write(buf, 0, ch);
						total += ch;
						UniSdkUtils.d(TAG, "download " + mFilePath + ":" + total);
					}
					fos.close();
					return true;
				} catch (FileNotFoundException e) {
					UniSdkUtils.w(TAG, "" + e);
					return false;
				} catch (IOException ioe) {
					UniSdkUtils.w(TAG, "" + ioe);
					if (fos != null) {
						fos.close();
					}
					return false;
				}
			}
		}
	}
}
