package games.h365.sdk.api;

import android.net.Uri;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpClient;
import games.h365.sdk.environment.EnvironmentManager;

import java.util.Map;

public class ApiUtility {
    /**
     * Sends method to {apiDomain}/{resource}[/{id}] with the query and body given (either may be
     * null) and the token as a bearer header; the result reaches callback.
     */
    public static void send(String token, String resource, Map<String, String> query, String id, String body,
                            ApiMethod method, HttpCallback callback) {
        Uri.Builder builder = Uri.parse(new EnvironmentManager().getApiDomain()).buildUpon().appendPath(resource);
        if (id != null && !id.isEmpty()) {
            builder.appendPath(id);
        }
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        HttpClient client = new HttpClient();
        client.setAuthorization(token);
        if (body != null) {
            client.setBody(body);
        }
        if (method == ApiMethod.POST) {
            client.post(builder.build(), callback);
        } else {
            client.get(builder.build(), callback);
        }
    }
}
