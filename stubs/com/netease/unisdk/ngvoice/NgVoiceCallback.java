package com.netease.unisdk.ngvoice;

/** Stand-in for the voice service's callback: one method for each voice event. */
public interface NgVoiceCallback {
    void onRecordFinish(boolean success, String path, float time, String from);

    void onUploadFinish(boolean success, String path, String result);

    void onTranslateFinish(String path, String result);

    void onDownloadFinish(boolean success, String path, String url);

    void onPlaybackFinish(boolean success);

    void onRequestPermissions(boolean success);
}
