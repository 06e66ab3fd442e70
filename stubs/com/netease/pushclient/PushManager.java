package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the push service client. There is no push server: init keeps the app's context and
 * a device id made once per install, and startService hands that id to the app's push receiver
 * as the service does when it registers.
 */
public class PushManager {
    private static final String TAG = "PushManager";
    public static final String ACTION_NEW_DEVID = "com.netease.push.action.NEW_DEVID";

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    private static Context sContext;
    private static String sDevId;

    public static void init(Context context, PushManagerCallback callback) {
        if (context == null) {
            callback.onInitFailed("no context");
            return;
        }
        sContext = context.getApplicationContext();
        android.content.SharedPreferences sp = sContext.getSharedPreferences("push_stub", Context.MODE_PRIVATE);
        sDevId = sp.getString("devid", null);
        if (sDevId == null) {
            sDevId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("devid", sDevId).apply();
        }
        callback.onInitSuccess();
    }

    public static void startService() {
        Log.i(TAG, "push service started");
        sContext.sendBroadcast(new Intent(ACTION_NEW_DEVID).setPackage(sContext.getPackageName()).putExtra("devid", sDevId));
    }

    public static String getDevId() {
        return sDevId;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode);
    }
}
