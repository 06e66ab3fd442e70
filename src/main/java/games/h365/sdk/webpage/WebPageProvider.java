/*
 * Builds the in-game portal page URLs from configured base URLs and opens them. Token-bearing
 * pages go to OpenWebPageActivity with the token. The FAQ, notice and ads pages go to the overlay
 * in-app browser. Most builders append tracking parameters: utm_source, the fixed utm_medium, os,
 * language and sdkVersion. The only shared state is the utm_medium value, so the methods can be
 * called in any order.
 */
package games.h365.sdk.webpage;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.util.DeepLinkHelper;

public class WebPageProvider {
    /**
     * Sent as utm_medium by each builder that adds tracking parameters.
     */
    private String utm_medium = "in_game_portal";

    public void openRedeemHCoinsPage(Activity context, String redeemHCoinsUrl, String token, String utmSource, String language, String sdkVersion) {
        Uri returnUri = Uri.parse(redeemHCoinsUrl)
                .buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_medium", utm_medium)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(context, "openWebPage"))
                .appendQueryParameter("sdkVersion", sdkVersion)
                .build();

        // clearQuery strips the token and every other parameter, so only scheme, host and path
        // reach the log.
        Log.i("WebPageProvider", returnUri.buildUpon().clearQuery().build().toString());

        // The token is handed to the activity separately, besides riding in the URL.
        OpenWebPageActivity.openWebPage(context, returnUri.toString(), token);
    }

    /**
     * Same query layout as the redeem page, built on the payment base URL.
     */
    public void openTopUpHCoinsPage(Activity context, String h365PaymentUrl, String token, String utmSource, String language, String sdkVersion) {
        Uri returnUri = Uri.parse(h365PaymentUrl)
                .buildUpon()
                .appendQueryParameter("token", token)
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_medium", utm_medium)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(context, "openWebPage"))
                .appendQueryParameter("sdkVersion", sdkVersion)
                .build();

        Log.i("WebPageProvider", returnUri.buildUpon().clearQuery().build().toString());

        OpenWebPageActivity.openWebPage(context, returnUri.toString(), token);
    }

    public void openForgotPasswordPage(Activity context, String h365WebURL, String utmSource, String language, String sdkVersion){
        Uri returnUri = Uri.parse(h365WebURL)
                .buildUpon()
                .path("forgotPassword")
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_medium", utm_medium)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("sdkVersion", sdkVersion)
                .build();

        // This page carries no token and no url_scheme, so an empty token is passed.
        OpenWebPageActivity.openWebPage(context, returnUri.toString(), "");
    }

    public void openFAQPage(Activity context, String FAQWebPageUrl, String Token){
        // FAQ and notice URLs are opened as given, with no parameters added, in the overlay
        // browser with its flag false.
        String strFAQ = Uri.parse(FAQWebPageUrl).toString();
        AppBrowserHelper.getOverlayAppBrowser( context, false).launchUrl(strFAQ, "");
    }

    public void openNoticePage(Activity context, String noticePageUrl, String Token){
        String strNotice = Uri.parse(noticePageUrl).toString();
        AppBrowserHelper.getOverlayAppBrowser( context, false).launchUrl(strNotice, "");
    }

    public void openAds(Activity context, String adsPageUrl, String serviceId, String utmSource, String language, String sdkVersion) {
        // The ads page is identified by serviceId, carries no token, and opens with the overlay
        // browser flag set to true.
        String strAds = Uri.parse(adsPageUrl).buildUpon()
                .appendQueryParameter("serviceId", serviceId)
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_medium", utm_medium)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("sdkVersion", sdkVersion)
                .build().toString();
        AppBrowserHelper.getOverlayAppBrowser( context, true).launchUrl(strAds, "");
    }

    public void openLiveChatPage(Activity context, String liveChatUrl, String serviceId, String token, String userSn, String userUUid, String utmSource, String language, String sdkVersion){
        Uri returnUri = Uri.parse(liveChatUrl)
                .buildUpon()
                .path("in-game-livechat")
                .appendQueryParameter("serviceId", serviceId)
                .appendQueryParameter("token", token)
                .appendQueryParameter("userSn", userSn)
                .appendQueryParameter("userUUid", userUUid)
                .appendQueryParameter("utm_source", utmSource)
                .appendQueryParameter("utm_medium", utm_medium)
                .appendQueryParameter("os", "Android")
                .appendQueryParameter("language", language)
                .appendQueryParameter("url_scheme", DeepLinkHelper.getDeepLinkURL(context, "openWebPage"))
                .appendQueryParameter("sdkVersion", sdkVersion)
                .build();

        // As on the other pages, the query is cleared before logging so the token and user IDs
        // stay out of the log.
        Log.i("WebPageProvider", returnUri.buildUpon().clearQuery().build().toString());

        OpenWebPageActivity.openWebPage(context, returnUri.toString(), token);
    }
}
