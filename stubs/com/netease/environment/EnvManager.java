package com.netease.environment;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the text review service. There is no review server: a text passes (code 201, the
 * text as message) unless it holds a blocked word, which gives code 202 with the word masked.
 * Before initSDK every review is refused with code 500.
 */
public class EnvManager {
    private static final String[] BLOCKED = {"fuck", "shit"};
    private static String sGameId;

    public static void initSDK(Context context, String gameId, String securityKey) {
        sGameId = gameId;
    }

    public static String reviewNickname(String nickname) {
        return review(nickname);
    }

    public static String reviewWords(String roleId, String words, String extension) {
        return review(words);
    }

    private static String review(String text) {
        int code = 201;
        String message = text == null ? "" : text;
        if (sGameId == null) {
            code = 500;
            message = "sdk not initialized";
        } else {
            for (String word : BLOCKED) {
                if (message.toLowerCase().contains(word)) {
                    code = 202;
                    message = message.replaceAll("(?i)" + word, "*".repeat(word.length()));
                }
            }
        }
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
