/*
 * Receives the HttpResult of one request, as ApiUtility hands it to HttpClient.
 */
package games.h365.sdk;

public interface HttpCallback {
    void onCallback(HttpResult result);
}
