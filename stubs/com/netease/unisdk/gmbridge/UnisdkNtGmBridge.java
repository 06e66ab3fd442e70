package com.netease.unisdk.gmbridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the GM (customer service) page service. There is no GM server: ntOpenGMPage asks
 * the game's token request for a token and "opens" the page by logging it with that token.
 */
public class UnisdkNtGmBridge {
    private static final String TAG = "UnisdkNtGmBridge";

    public interface ITokenSetter {
        void setToken(String token);
    }

    public interface IAsynTokenRequest {
        void getToken(ITokenSetter tokenSetter);
    }

    private static String sAppId;
    private static IAsynTokenRequest sTokenRequest;
    private static boolean sShowFloatWindow;

    public static void ntInit(Activity activity, String appId, IAsynTokenRequest tokenRequest) {
        sAppId = appId;
        sTokenRequest = tokenRequest;
        Log.i(TAG, "init appId=" + appId + " showFloatWindow=" + sShowFloatWindow);
    }

    public static void setShowFloatWindowWhenInit(boolean show) {
        sShowFloatWindow = show;
    }

    public static void ntOpenGMPage() {
        if (sTokenRequest == null) {
            Log.w(TAG, "ntOpenGMPage before ntInit");
            return;
        }
        sTokenRequest.getToken(new ITokenSetter() {
            @Override
            public void setToken(String token) {
                Log.i(TAG, "open GM page of " + sAppId + " with token " + token);
            }
        });
    }

    public static void ntReceiveMessage(String message) {
        Log.i(TAG, "receive message " + message);
    }

    public static void ntOnPause() {
        Log.i(TAG, "ntOnPause");
    }

    public static void ntOnResume() {
        Log.i(TAG, "ntOnResume");
    }

    public static void ntOnActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ntOnActivityResult " + requestCode + " " + resultCode);
    }

    public static void ntDestroy() {
        Log.i(TAG, "ntDestroy");
    }
}
