package com.netease.unisdk.ngvoice;

import android.content.Context;

/**
 * Stand-in for the voice service (microphone, upload, translation): it keeps the settings and the
 * callback it is given, and the service's events are delivered through getCallback().
 */
public class NgVoiceManager {
    private static NgVoiceManager sInstance;

    private NgVoiceSettings mSettings;
    private NgVoiceCallback mCallback;

    public static synchronized NgVoiceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NgVoiceManager();
        }
        return sInstance;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        mSettings = settings;
    }

    public NgVoiceSettings getVoiceSettings() {
        return mSettings;
    }

    public void setCallback(NgVoiceCallback callback) {
        mCallback = callback;
    }

    public NgVoiceCallback getCallback() {
        return mCallback;
    }
}
