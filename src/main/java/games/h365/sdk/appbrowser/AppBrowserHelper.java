/*
 * Factory methods that build an AppBrowser for an activity, either a plain WebView browser or a
 * dialog overlay.
 */
package games.h365.sdk.appbrowser;

import android.app.Activity;

import androidx.annotation.NonNull;

public class AppBrowserHelper {
    public static AppBrowser getAppBrowser(@NonNull Activity activity) {
        return new WebViewAppBrowser(activity);
    }

    public static AppBrowser getOverlayAppBrowser(@NonNull Activity activity, @NonNull boolean isOpenBrowserFromUrl) {
        return new OverlayAppBrowser(activity, isOpenBrowserFromUrl);
    }
}
