/*
 * Thin wrappers that send download-module messages to Android's log at info and verbose level.
 */
package com.netease.download.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
