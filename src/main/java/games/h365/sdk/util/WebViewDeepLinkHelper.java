package games.h365.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebViewDeepLinkHelper {
    private final Activity activity;

    public WebViewDeepLinkHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isDeepLink(String url) {
        return url != null && url.startsWith(activity.getPackageName() + "://");
    }

    /**
     * Hands the deep link to callBackActivity, or, with none, to the activity that the manifest
     * routes it to.
     */
    public void handleDeepLink(String callBackActivity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (callBackActivity != null && !callBackActivity.isEmpty()) {
            intent.setClassName(activity, callBackActivity);
        } else {
            intent.setPackage(activity.getPackageName());
        }
        activity.startActivity(intent);
    }
}
