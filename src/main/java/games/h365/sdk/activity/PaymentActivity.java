package games.h365.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import games.h365.sdk.environment.EnvironmentManager;

/**
 * Shows the payment page on the F2E domain. The success and cancel URLs are the app's deep links;
 * whichever the page ends on comes back here and reaches the stored callback as a login does.
 */
public class PaymentActivity extends AuthenticationActivity {

    public static void openPaymentURL(Activity activity, String token, String successUrl, String cancelUrl) {
        String url = Uri.parse(new EnvironmentManager().getF2EDomain()).buildUpon()
                .appendPath("payment")
                .appendQueryParameter("token", token)
                .appendQueryParameter("successUrl", successUrl)
                .appendQueryParameter("cancelUrl", cancelUrl)
                .build().toString();
        activity.startActivity(new Intent(activity, PaymentActivity.class).putExtra(EXTRA_URL, url));
    }
}
