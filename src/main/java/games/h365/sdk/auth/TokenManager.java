/*
 * Stores one login token under a fixed key through PreferenceStorage. saveToken throws
 * IllegalArgumentException for null or empty input, getToken returns an empty string when nothing
 * is stored, and clearToken removes the key.
 */
package games.h365.sdk.auth;

import android.content.Context;

import androidx.annotation.NonNull;

public class TokenManager {
    private static final String KEY_TOKEN = "games.h365.sdk.auth.TOKEN";

    private final PreferenceStorage storage;

    public TokenManager(@NonNull Context context) {
        storage = new PreferenceStorage(context);
    }

    public void saveToken(String loginToken) {
        if (loginToken == null || loginToken.length() == 0) throw new IllegalArgumentException();
        storage.store(KEY_TOKEN, loginToken);
    }

    public String getToken() {
        String loginToken = storage.retrieveString(KEY_TOKEN);
        return loginToken == null || loginToken.length() == 0 ? "" : loginToken;
    }

    public void clearToken() {
        storage.remove(KEY_TOKEN);
    }
}
