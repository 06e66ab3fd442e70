package games.h365.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps one private SharedPreferences file. apply() writes show in memory immediately and reach
 * disk asynchronously.
 */
class PreferenceStorage {
    private static final String PREFERENCES_NAME = "games.h365.sdk.auth.PREFERENCES_NAME";

    private final SharedPreferences sharedPreferences;

    /**
     * Store or replace a persistent String value associated with the specified key.
     *
     * @param identifier the key of the preference you want to store.
     * @param value      the value of the preference you want to store.
     */
    void store(@NonNull String identifier, @Nullable String value) {
        // A null value deletes the key, so a later retrieveString returns null rather than a stale
        // value.
        if (value == null) {
            remove(identifier);
        } else {
            sharedPreferences.edit().putString(identifier, value).apply();
        }
    }

    /**
     * Retrieve a persistent string value, or null if it can't be found.
     *
     * @param identifier the key of the string you want to retrieve.
     * @return the stored value associated with the identifier.
     */
    String retrieveString(@NonNull String identifier) {
        if (!sharedPreferences.contains(identifier)) {
            return null;
        }
        return sharedPreferences.getString(identifier, null);
    }

    /**
     * Removing a key that is absent leaves the file unchanged.
     */
    void remove(@NonNull String identifier) {
        sharedPreferences.edit().remove(identifier).apply();
    }

    /**
     * Creates a new instance with a Context which internally is used to access a SharedPreferences file.
     *
     * @param context a Context, usually it's the Application Context.
     */
    PreferenceStorage(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
