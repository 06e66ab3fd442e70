/*
 * Static bridge from Unity to the EnvManager text-review service and the UnisdkNtGmBridge GM page.
 * The review methods parse the JSON result and reduce it to a value Unity can use. The GM page
 * gets its token lazily. ntGMPageInit installs a token callback that either hands over gmTokenJson
 * or asks Unity for a token, and ntOpenGMPage stores the token before opening the page, so
 * ntGMPageInit must run first.
 */
package com.brimetix.game;

import android.util.Log;

import com.netease.environment.EnvManager;
import com.netease.unisdk.gmbridge.UnisdkNtGmBridge;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class EnvironmentSDK {
    static public void initSDK(String gameId, String securityKey)
    {
        EnvManager.initSDK(UnityPlayer.currentActivity, gameId, securityKey);
    }
    /**
     * Returns null when code is 202 or the JSON cannot be parsed, and the message text for any
     * other code.
     */
    static public String reviewNickname(String nickname)
    {
        String result = EnvManager.reviewNickname(nickname);
        Log.i("Unity", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if( (int)jsonObject.get("code") == 202 )
            {
                return null;
            }
            else
            {
                return (String)jsonObject.get("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * EnvManager takes extension as its last argument. Codes other than 201 and 202 are folded
     * into 256, and the result is the code followed directly by the message: code 500 with message
     * "x" gives "256x".
     */
    static public String reviewWords(String extension, String roleId, String words)
    {
        String result = EnvManager.reviewWords(roleId, words, extension);
        Log.i("Unity", result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int ret = (int)jsonObject.get("code");
            if(ret != 201 && ret != 202)
            {
                ret = 256;
            }
            return String.format("%d%s", ret,(String)jsonObject.get("message"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Token last passed to ntOpenGMPage; "" means there is none yet, which makes the token
     * callback ask Unity for one.
     */
    public static String gmTokenJson = "";
    public static UnisdkNtGmBridge.ITokenSetter gmTokenSetter = null;
    public static  void ntOpenGMPage(String token) {
        gmTokenJson = token;
        UnisdkNtGmBridge.ntOpenGMPage();
    }

    public static void ntGMPageInit(String appId) {
        UnisdkNtGmBridge.setShowFloatWindowWhenInit(false);
        gmTokenJson = "";
        gmTokenSetter = null;
        UnisdkNtGmBridge.ntInit(UnityPlayer.currentActivity, appId,
                new UnisdkNtGmBridge.IAsynTokenRequest() {
                    @Override
                    public void getToken(UnisdkNtGmBridge.ITokenSetter iTokenSetter) {
                        if (gmTokenJson.equals("")) {
                            UnityPlayer.UnitySendMessage("SdkCallbackManager", "OnGetGMPageToken", "");
                        } else {
                            iTokenSetter.setToken(gmTokenJson);
                        }
                    }
                });
    }

    public static void ntReceiveGMMessage(String str) {
            UnisdkNtGmBridge.ntReceiveMessage(str);
    }

    public static void ntShowGMFloat(boolean show) {
        UnisdkNtGmBridge.setShowFloatWindowWhenInit(show);
    }
}
