/*
 * Sends a GET for the "user" resource through ApiUtility.send, passing the token and user id to
 * the callback.
 */
package games.h365.sdk.api;

import games.h365.sdk.HttpCallback;

public class H365API {

    public static void getUser(String token, String userId, HttpCallback callback) {
        ApiUtility.send(token, "user", null, userId, null, ApiMethod.GET, callback);
    }

}
