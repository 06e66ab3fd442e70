/*
 * startCrashHandle acts only on its first call; the engine and resource versions are read when a
 * crash happens, so they can be set before or after it.
 */
package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the crash report service's handler: startCrashHandle installs a real
 * uncaught-exception handler that calls the callback, posts the crash and hands it on to the
 * handler that was there before.
 */
public class AndroidCrashHandler {
    private static final String TAG = "AndroidCrashHandler";
    private static final AndroidCrashHandler sInstance = new AndroidCrashHandler();

    private final MyNetworkUtils mNetworkUtils = new MyNetworkUtils();
    private MyCrashCallBack mCallBack;
    private String mEngineVersion;
    private String mResVersion;
    private boolean mStarted;

    public static AndroidCrashHandler getInstance() {
        return sInstance;
    }

    public void setCallBack(MyCrashCallBack callBack) {
        mCallBack = callBack;
    }

    public MyNetworkUtils getNetworkUtils() {
        return mNetworkUtils;
    }

    public void setEngineVersion(String version) {
        mEngineVersion = version;
    }

    public void setResVersion(String version) {
        mResVersion = version;
    }

    public void startCrashHandle(Context context, boolean handleJava) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                MyPostEntity entity = new MyPostEntity(mNetworkUtils.getDefaultPostEntity());
                entity.setParam("error_type", "JAVA_CRASH");
                entity.setParam("engine_version", mEngineVersion);
                entity.setParam("res_version", mResVersion);
                entity.setParam("error", Log.getStackTraceString(e));
                mNetworkUtils.postErrorWithDeviceInfo(entity);
                if (mCallBack != null) {
                    mCallBack.crashCallBack();
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
        Log.i(TAG, "crash handler started");
    }
}
