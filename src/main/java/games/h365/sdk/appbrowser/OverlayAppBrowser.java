/*
 * Shows a web page in a WebView placed inside an AlertDialog over the activity. Each launchUrl
 * builds a fresh WebView on the UI thread, starts loading the URL (optionally with headers),
 * installs the client and settings, then shows the dialog. The webView field is shared: cancelling
 * the dialog, or calling destroy, flushes cookies and destroys whichever WebView was created last,
 * then clears the field. The isOpenBrowserFromUrl flag is only passed through to
 * WebViewCustomClient.
 */
package games.h365.sdk.appbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.h365.sdk.R;
import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;

import java.util.HashMap;
import java.util.Map;

public class OverlayAppBrowser implements AppBrowser {

    private static String TAG = "OverlayAppBrowser";
    private Activity activity;
    private WebView webView;
    /**
     * Fixed at construction and forwarded unchanged to every WebViewCustomClient this instance
     * creates.
     */
    private boolean isOpenBrowserFromUrl = false;
    public OverlayAppBrowser(Activity activity, boolean isOpenBrowserFromUrl) {
        this.activity = activity;
        this.isOpenBrowserFromUrl = isOpenBrowserFromUrl;
    }

    @Override
    public void destroy() {
        this.closeOverlay();
    }

    @Override
    public void launchUrl(final String url, String redirectUri) {
        // A WebView must be created and used on the UI thread, so the whole sequence is posted
        // there and launchUrl may be called from any thread.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                webView = new WebView(activity);
                webView.loadUrl(url);
                setWebViewClient(webView);
                showOverlay(webView);
            }
        });
    }

    @Override
    public void launchUrl(final String url, final Bundle headers, String redirectUri) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                webView = new WebView(activity);

                if (headers == null) {
                    webView.loadUrl(url);
                } else {
                    Map<String, String> headerMap = new HashMap<String, String>();
                    // Each Bundle key becomes a header; Bundle.getString yields null for a value
                    // that is not a String, so such a key maps to null in the header map.
                    for (String key : headers.keySet()) headerMap.put(key, headers.getString(key));

                    webView.loadUrl(url, headerMap);
                }

                setWebViewClient(webView);
                showOverlay(webView);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewClient(WebView webView) {
        // Returning true after loading the URL keeps navigation inside this WebView, but
        // webSetting, called next, replaces this client.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webSetting(webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webSetting(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Any failure while looking up the app's own package info is swallowed, which leaves
            // remote debugging off.
            try {
                String packageName = this.activity.getPackageName();
                ApplicationInfo appInfo = this.activity.getPackageManager().getApplicationInfo(packageName, 0);
                // Allow remote WebView debugging only for debuggable builds
                if (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (Exception e) {
            }
        }

        webView.setFocusable(true);

        webView.setFocusableInTouchMode(true);

        // Map url
        WebViewDeepLinkHelper webViewDeepLinkHelper = new WebViewDeepLinkHelper(this.activity);
        // This client, built from a WebViewDeepLinkHelper on the activity plus
        // isOpenBrowserFromUrl, is the one left in effect.
        webView.setWebViewClient(new WebViewCustomClient(webViewDeepLinkHelper, this.isOpenBrowserFromUrl));

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is on, while pages loaded from file URLs are denied access to other file or
        // universal origins; these setters exist from API 16.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start audio or video without a tap; this setter needs API 17.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Database and DOM storage are enabled so pages can keep web storage data.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    /**
     * The WebView becomes the dialog's content view. The neutral button, the back key and a touch
     * outside all cancel the dialog, and cancelling tears the WebView down.
     */
    private void showOverlay(WebView webView) {
        // Custom AlertDialog here
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setView(webView);

        builder.setNeutralButton(this.activity.getString(R.string.back_to_game), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // onCancel runs on the UI thread, so destroy's posted teardown runs right away.
                destroy();
            }
        });
        // No reference to the dialog is kept, so it closes only through its own button, back key
        // or outside touch.
        builder.show();
    }

    private void closeOverlay() {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // Cookies are persisted before the WebView is destroyed: CookieManager.flush from
                // API 21, CookieSyncManager.sync on older versions.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.flush();
                } else {
                    CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(activity);
                    cookieSyncManager.sync();
                }
                // Nulling the field drops the reference to the destroyed WebView; the next
                // launchUrl assigns a new one.
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }
        });
    }

}
