package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows a portal page in the in-app browser, with the token as a bearer header when there is
 * one. The page's "back to game" deep link closes it.
 */
public class OpenWebPageActivity extends AuthenticationActivity {

    public static void openWebPage(Activity activity, String url, String token) {
        activity.startActivity(new Intent(activity, OpenWebPageActivity.class)
                .putExtra(EXTRA_URL, url).putExtra(EXTRA_TOKEN, token));
    }

    @Override
    protected void onDeepLink(Intent intent) {
        finish();
    }
}
