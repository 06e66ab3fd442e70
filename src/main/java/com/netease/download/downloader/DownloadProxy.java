/*
 * Downloads each DownloadParams of a handler in list order on the calling thread, reports each
 * file's result code to the listener held by DownloadListenerCore, and moves the handler's status
 * from running to finished or stopped. A stop request is kept in a shared set that the copy loop
 * checks before writing each chunk. startSynDownload clears the handler from that set first, so a
 * stop asked for before the run begins is discarded.
 */
package com.netease.download.downloader;

import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.utils.HashUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a handler's file or group on the calling thread, one file after another, and tells the
 * listener of each file. stopTaskDownload stops a running handler between chunks.
 */
public class DownloadProxy {
    private static final String TAG = "DownloadProxy";

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_STOPPED = 3;

    public static final int CODE_OK = 0;
    public static final int CODE_FAILED = 11;
    public static final int CODE_MD5_MISMATCH = 12;
    public static final int CODE_STOPPED = 14;

    /**
     * Handlers asked to stop; a concurrent set, so stopTaskDownload can add to it from another
     * thread while the loop reads it.
     */
    private static final Set<DownloadHandler> sStopped = Collections.newSetFromMap(new ConcurrentHashMap<DownloadHandler, Boolean>());

    static void startSynDownload(DownloadHandler handler) {
        sStopped.remove(handler);
        handler.setStatus(STATUS_RUNNING);
        for (DownloadParams params : handler.getParamsList()) {
            int code = download(handler, params);
            notifyFinish(params, code);
            // Only a stop ends the whole group early; a failed or md5-mismatched file is reported
            // and the next file is still tried.
            if (code == CODE_STOPPED) {
                handler.setStatus(STATUS_STOPPED);
                return;
            }
        }
        handler.setStatus(STATUS_FINISHED);
    }

    static void stopTaskDownload(DownloadHandler handler) {
        sStopped.add(handler);
    }

    private static int download(DownloadHandler handler, DownloadParams params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
            // Only 200 counts; any other status gives CODE_FAILED before the target file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.i(TAG, params.getUrl() + " answered " + conn.getResponseCode());
                return CODE_FAILED;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(params.getFilePath());
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    // Checked after each read, so a stop takes effect within one 8 KB chunk; the
                    // chunk just read is not written, and the finally blocks still close both
                    // streams and disconnect.
                    if (sStopped.contains(handler)) {
                        LogUtil.i(TAG, "stopped " + params.getUrl());
                        return CODE_STOPPED;
                    }
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            LogUtil.i(TAG, "download " + params.getUrl() + ": " + e);
            return CODE_FAILED;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        String md5 = params.getMd5();
        // A null or empty md5 skips the check; otherwise the file's hex digest is compared
        // ignoring case, and a file that can't be read (hash null) counts as a mismatch.
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(HashUtil.calculateHash("MD5", params.getFilePath()))) {
            return CODE_MD5_MISMATCH;
        }
        return CODE_OK;
    }

    /**
     * Builds the JSON the listener gets: size, URL file name, result code, path and md5; with no
     * listener set it is only logged.
     */
    private static void notifyFinish(DownloadParams params, int code) {
        JSONObject data = new JSONObject();
        try {
            data.put("size", params.getSize());
            data.put("filename", params.getUrlSuffix());
            data.put("code", code);
            data.put("filepath", params.getFilePath());
            data.put("md5", params.getMd5());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "onFinish data=" + data);
        if (DownloadListenerCore.getInstances().getDownloadListener() != null) {
            DownloadListenerCore.getInstances().getDownloadListener().onFinish(data);
        }
    }
}
