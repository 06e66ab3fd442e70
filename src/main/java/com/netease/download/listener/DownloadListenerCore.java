/*
 * Process-wide holder of one DownloadListener that DownloadProxy reads after each file; the field
 * is volatile, so a listener set on one thread is seen by the download thread.
 */
package com.netease.download.listener;

/** Holds the listener that the game sets for downloads. */
public class DownloadListenerCore {
    private static final DownloadListenerCore sInstance = new DownloadListenerCore();

    private volatile DownloadListener mListener;

    public static DownloadListenerCore getInstances() {
        return sInstance;
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    public DownloadListener getDownloadListener() {
        return mListener;
    }
}
