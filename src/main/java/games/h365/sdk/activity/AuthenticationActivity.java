package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import games.h365.sdk.DeepLinkManager;
import games.h365.sdk.appbrowser.AppBrowser;
import games.h365.sdk.appbrowser.AppBrowserHelper;

/**
 * Shows the login page in the in-app browser. The page ends on the app's deep link, which the
 * manifest routes back here; its URI goes to DeepLinkManager.receiveLoginData.
 */
public class AuthenticationActivity extends Activity {
    static final String EXTRA_URL = "games.h365.sdk.URL";
    static final String EXTRA_TOKEN = "games.h365.sdk.TOKEN";

    private AppBrowser appBrowser;

    public static void authenticate(Activity activity, String url) {
        activity.startActivity(new Intent(activity, AuthenticationActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(getIntent());
    }

    /** Only an intent with data is the page's deep link; another (a second open) shows its URL here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        if (intent.getData() != null) {
            onDeepLink(intent);
            return;
        }
        // A token goes with the page request as a bearer header.
        Bundle headers = null;
        String token = intent.getStringExtra(EXTRA_TOKEN);
        if (token != null && !token.isEmpty()) {
            headers = new Bundle();
            headers.putString("Authorization", "Bearer " + token);
        }
        if (appBrowser != null) {
            appBrowser.destroy();
        }
        appBrowser = AppBrowserHelper.getAppBrowser(this);
        appBrowser.launchUrl(intent.getStringExtra(EXTRA_URL), headers, "");
    }

    protected void onDeepLink(Intent intent) {
        DeepLinkManager.receiveLoginData(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appBrowser != null) {
            appBrowser.destroy();
        }
    }
}
