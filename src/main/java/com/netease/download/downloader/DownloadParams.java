package com.netease.download.downloader;

import android.net.Uri;

/**
 * One file of a download group: where it comes from, where it goes, its md5 (empty: not checked)
 * and size, and whether it may only be fetched on wifi.
 */
public class DownloadParams {
    private final String mUrl;
    private final String mFilePath;
    private final String mMd5;
    private final long mSize;
    private final boolean mWifiOnly;

    public DownloadParams(String url, String filePath, String md5, long size, boolean wifiOnly) {
        mUrl = url;
        mFilePath = filePath;
        mMd5 = md5;
        mSize = size;
        mWifiOnly = wifiOnly;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The URL's file name, e.g. "a.zip" for http://host/res/a.zip?v=2. */
    public String getUrlSuffix() {
        return Uri.parse(mUrl).getLastPathSegment();
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getMd5() {
        return mMd5;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isWifiOnly() {
        return mWifiOnly;
    }

    @Override
    public String toString() {
        return "DownloadParams{" + mUrl + " -> " + mFilePath + "}";
    }
}
