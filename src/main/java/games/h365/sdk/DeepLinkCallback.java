package games.h365.sdk;

/**
 * The game's callback for each H365UnitySDK call.
 */
public interface DeepLinkCallback {
    void onSuccess(String result);

    void onFailure(String error);
}
