/*
 * Builds a new JavaScript-enabled WebView on each launchUrl, loads the URL with any given headers
 * and makes the view the activity's whole content; page navigation goes to WebViewCustomClient
 * with a WebViewDeepLinkHelper. destroy stops and releases the current view.
 */
package games.h365.sdk.appbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * An in-app web view that fills the activity it is given; deep links leave it for the app.
 */
public class WebViewAppBrowser implements AppBrowser {
    private final Activity activity;
    private WebView webView;

    public WebViewAppBrowser(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void launchUrl(String url, String redirectUri) {
        launchUrl(url, null, redirectUri);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void launchUrl(String url, Bundle headers, String redirectUri) {
        // This replaces the reference to any earlier view, so a caller that launches again calls
        // destroy first, as AuthenticationActivity does.
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewCustomClient(new WebViewDeepLinkHelper(activity), false));
        Map<String, String> headerMap = new HashMap<String, String>();
        if (headers != null) {
            for (String key : headers.keySet()) headerMap.put(key, headers.getString(key));
        }
        webView.loadUrl(url, headerMap);
        activity.setContentView(webView);
    }

    @Override
    public void destroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Cleared so that a second destroy, such as the one in onDestroy after show's own
            // call, does nothing.
            webView = null;
        }
    }
}
