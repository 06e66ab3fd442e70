package com.netease.androidcrashhandler;

/** Stand-in for the crash report service's callback, called when the app crashes. */
public interface MyCrashCallBack {
    void crashCallBack();
}
