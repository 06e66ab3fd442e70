package com.netease.download.listener;

import org.json.JSONObject;

/** Hears of each file of a download group: size, filename, code, filepath, md5. */
public interface DownloadListener {
    void onFinish(JSONObject data);
}
