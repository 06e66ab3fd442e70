/*
 * Static entry points for a Unity caller. Each one forwards its arguments unchanged to the
 * DeepLinkManager method of the same role, so all state and callback handling live there. A few
 * names differ from their targets: openURLForPayment calls openPaymentURL, and the three
 * Preference methods call setToken, getToken and cleanToken. receiveLoginData has no entry point
 * here.
 */
package games.h365.sdk;

import android.app.Activity;

public class H365UnitySDK {

    public static void initDeviceInfo(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.initDeviceInfo(startActivity, callback);
    }

    public static void getSSAID(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.getSSAID(startActivity, callback);
    }

    public static void getGAID(DeepLinkCallback callback){
        DeepLinkManager.getGAID(callback);
    }

    public static void getAppSetId(DeepLinkCallback callback){
        DeepLinkManager.getAppSetId(callback);
    }

    /**
     * languageCode must be in the five-character "ll-CC" form, for example "zh-TW", or
     * DeepLinkManager.setLanguage throws.
     */
    public static void setLanguage(Activity startActivity, String languageCode, DeepLinkCallback callback){
        DeepLinkManager.setLanguage(startActivity, languageCode, callback);
    }

    public static void setPortalConfig(String webSiteUrl, String topUpPageUrl, String faqPageUrl, String noticePageUrl, String adsPageUrl, String campaignPageUrl, String myAdsPageUrl, DeepLinkCallback callback){
        DeepLinkManager.setPortalConfig(webSiteUrl,topUpPageUrl, faqPageUrl, noticePageUrl, adsPageUrl, campaignPageUrl, myAdsPageUrl, callback);
    }

    public static void setEnvironment(String authDomain, String F2EDomain, String apiDomain, DeepLinkCallback callback){
        DeepLinkManager.setEnvironment(authDomain, F2EDomain, apiDomain, callback);
    }

    public static void setUserProfile(String userSn, String userId, DeepLinkCallback callback){
        // The argument order userSn, userId is passed through as given; DeepLinkManager swaps it
        // later.
        DeepLinkManager.setUserProfile(userSn,userId, callback);
    }

    public static void initFloatBall(Activity startActivity, boolean hidden, DeepLinkCallback callback){
        DeepLinkManager.initFloatBall(startActivity, hidden, callback);
    }

    public static void showFloatingBall(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.showFloatingBall(startActivity, callback);
    }

    public static void hideFloatingBall(DeepLinkCallback callback){
        DeepLinkManager.hideFloatingBall(callback);
    }

    public static void openURL(Activity startActivity, String url, DeepLinkCallback callback){
        DeepLinkManager.openURL(startActivity, url, callback);
    }

    /**
     * The callback is stored, but nothing reports through it at call time.
     */
    public static void openURLForPayment(Activity startActivity, String token, String successUrl, String cancelUrl, DeepLinkCallback callback){
        DeepLinkManager.openPaymentURL(startActivity, token, successUrl, cancelUrl, callback);
    }

    /**
     * The token is persisted through TokenManager and echoed to onSuccess.
     */
    public static void setTokenToPreference(Activity startActivity, String token, DeepLinkCallback callback){
        DeepLinkManager.setToken(startActivity, token, callback);
    }

    public static void getTokenFromPreference(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.getToken(startActivity, callback);
    }

    public static void cleanTokenFromPreference(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.cleanToken(startActivity, callback);
    }

    public static void showAdsOverlay(Activity startActivity, String ui, DeepLinkCallback callback){
        DeepLinkManager.showAdsOverlay(startActivity, ui, callback);
    }

    public static void setVersion(Activity startActivity, String version, DeepLinkCallback callback){
        DeepLinkManager.setVersion(startActivity, version, callback);
    }

    public static void getChannel(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.getChannel(startActivity, callback);
    }

}
