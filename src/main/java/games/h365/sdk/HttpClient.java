/*
 * Runs one HTTP request as an AsyncTask. Callers set headers and the body first, then get or post
 * stores the target and starts execution. doInBackground performs the request with
 * HttpURLConnection and passes a single HttpResult to the callback on the background thread.
 * Because an AsyncTask runs only once, each request needs a new HttpClient.
 */
package games.h365.sdk;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class HttpClient extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "HttpClient";
    /**
     * These are applied after the default Content-Type, so an entry keyed "Content-Type" replaces
     * the default.
     */
    private HashMap<String, String> headers = new HashMap<>();
    private Uri uri = null;
    private String method = null;
    private String body = null;
    private HttpCallback callback = null;

    @Override
    protected Void doInBackground(Void... params) {
        // With no URI no request is made and the callback is never called.
        if (uri == null) return null;
        performCall();
        return null;
    }

    public void setAuthorization(String token) {
        // For example, "abc" becomes "Bearer abc".
        String authorization = String.format("Bearer %s", token);
        headers.put("Authorization", authorization);
    }

    /**
     * A non-null body is written as UTF-8 whichever method is used.
     */
    public void setBody(String serializedParams) {
        body = serializedParams;
    }

    public void get(Uri uri, HttpCallback callback) {
        this.run(uri, "GET", callback);
    }

    public void post(Uri uri, HttpCallback callback) {
        this.run(uri, "POST", callback);
    }

    /**
     * execute() throws IllegalStateException if this instance has already been executed.
     */
    private void run(Uri uri, String method, HttpCallback callback) {
        this.uri = uri;
        this.method = method;
        this.callback = callback;
        this.execute();
    }

    /**
     * The callback is called from the finally block after disconnect, so it runs once per call
     * even when an exception escapes. A failed call has null data and the reason in exception.
     */
    private void performCall() {
        HttpResult result = new HttpResult();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            // default
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            // append headers
            for (Map.Entry<String, String> entry: this.headers.entrySet())
                connection.setRequestProperty(entry.getKey(), entry.getValue());

            if (body != null) {
                connection.setDoOutput(true);
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                os.write(body.getBytes(Charset.forName("UTF-8")));
                os.flush();
                os.close();
            }

            connection.connect();
            // statusCode is set whenever a response arrived, including error statuses.
            result.statusCode = connection.getResponseCode();
            // getInputStream throws for error statuses. The error stream's text, or the error's
            // message when there is no body, is then stored in exception and data stays null,
            // which callers treat as failure.
            try {
                result.data = this.readInputStream(connection.getInputStream());
            } catch (IOException ex) {
                InputStream errorStream = connection.getErrorStream();
                result.exception = errorStream == null ? ex.getMessage() : this.readInputStream(errorStream);
            }
        } catch (IOException ex) {
            result.exception = ex.getMessage();
        } finally {
            if (connection != null)
                connection.disconnect();

            if (callback != null)
                callback.onCallback(result);
        }
    }

    /**
     * readLine drops line breaks, so the lines are joined with no separators. The stream is
     * decoded with the platform default charset.
     */
    private String readInputStream(InputStream inputStream) throws IOException {
        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = reader.readLine()) != null) result.append(line);
        reader.close();
        return result.toString();
    }
}
