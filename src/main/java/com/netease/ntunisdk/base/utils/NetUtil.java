package com.netease.ntunisdk.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

public class NetUtil {
	/** Asks for the rest of the file from this byte (a Long in the argument map). */
	private static final String START = "START";

	public interface InputStreamDealer<T> {
		T process(InputStream in) throws IOException, JSONException;
	}

	/**
	 * Sends the request and hands the response body to dealer, returning what it returns. A status
	 * other than 2xx, a network failure and a body the dealer can't parse all come back as
	 * IOException.
	 */
	public static Object doHttpReq(String url, String body, String method, Map<String, Object> argMap,
			InputStreamDealer<?> dealer) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (argMap != null && argMap.get(START) != null) {
				conn.setRequestProperty("Range", "bytes=" + argMap.get(START) + "-");
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				if (code == HttpURLConnection.HTTP_OK && argMap != null && argMap.get(START) != null) {
					// The server ignored Range and sends the whole body: skip what is already there.
					long left = ((Number) argMap.get(START)).longValue();
					byte[] buf = new byte[8192];
					int n;
					while (left > 0 && (n = in.read(buf, 0, (int) Math.min(left, buf.length))) != -1) {
						left -= n;
					}
				}
				return dealer.process(in);
			} catch (JSONException e) {
				throw new IOException(e);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
