/*
 * Keeps SDK-wide settings (language, version, install channel, environment domains, portal URLs,
 * user profile, coin balance) in static fields and exposes them as static calls that report
 * through a DeepLinkCallback. Every public method first stores its callback in one shared slot;
 * most then call onSuccess at once, while openURL and openPaymentURL only store it so that
 * receiveLoginData can later pass the returned intent's URI to that same callback. initFloatBall
 * attaches click handlers to the float ball singleton; at click time they read the saved token and
 * the values stored earlier by setEnvironment, setPortalConfig, setUserProfile, setLanguage and
 * setVersion. Balance refreshes go through updateUserProfile, which calls H365API.getUser and
 * updates the ball's text through a Handler.
 */
package games.h365.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.api.H365API;
import games.h365.sdk.auth.TokenManager;
import games.h365.sdk.auth.UserProfileManager;
import games.h365.sdk.environment.EnvironmentManager;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.utils.DensityUtil;
import games.h365.sdk.floatballwidget.utils.SPUtils;
import games.h365.sdk.ingameportal.InGamePortalManager;
import games.h365.sdk.mail.MailProvider;
import games.h365.sdk.util.SystemInfo;
import games.h365.sdk.webpage.WebPageProvider;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkManager {

    private static final String TAG = "DeepLinkManager";

    /**
     * One slot shared by every caller. Each public method overwrites it, so only the most recent
     * caller's callback receives later results, including the login data delivered by
     * receiveLoginData.
     */
    private static DeepLinkCallback callback;

    /**
     * Created at class load. The methods below still re-create any of these that is null before
     * using it.
     */
    private static InGamePortalManager inGamePortalManager = new InGamePortalManager();
    private static EnvironmentManager environmentManager = new EnvironmentManager();
    private static UserProfileManager userProfileManager = new UserProfileManager();
    private static MailProvider mailProvider = new MailProvider();
    private static WebPageProvider webPageProvider = new WebPageProvider();

    /**
     * Passed to every web page opener. setLanguage replaces it and expects the same five-character
     * "ll-CC" shape.
     */
    private static String languageCode = "zh-CN";
    private static String version = "";
    /**
     * Empty means "not resolved yet". It is filled lazily from manifest metadata by
     * getChannel(Activity) the first time a page needs it, then reused.
     */
    private static String channel = "";
    /**
     * Last known H coin balance, shown by the float ball. It is written inside the getUser
     * callback and read when the Handler shows the balance.
     */
    private static int totalCoinAmt = 0;

    /**
     * Success is reported as soon as both SystemInfo calls return, whatever they found.
     */
    public static void initDeviceInfo(Activity startActivity, DeepLinkCallback callback){
        SystemInfo.getAdvertisingIdInfo(startActivity);
        SystemInfo.getAppSetId(startActivity);
        DeepLinkManager.callback = callback;
        DeepLinkManager.callback.onSuccess("Device info is initialed");
    }

    /**
     * The SSAID is passed to onSuccess exactly as SystemInfo returns it, with no check for null or
     * empty.
     */
    public static void getSSAID(Activity startActivity, DeepLinkCallback callback){
        String ssaid = SystemInfo.getSSAID(startActivity);
        DeepLinkManager.callback = callback;
        DeepLinkManager.callback.onSuccess(ssaid);
    }

    /**
     * Reads from SystemInfo without an Activity and passes the value straight to onSuccess,
     * unchecked.
     */
    public static void getGAID(DeepLinkCallback callback){
        String gaid = SystemInfo.getGAID();
        DeepLinkManager.callback = callback;
        DeepLinkManager.callback.onSuccess(gaid);
    }

    public static void getAppSetId(DeepLinkCallback callback){
        String appSetId = SystemInfo.getAppSetId();
        DeepLinkManager.callback = callback;
        DeepLinkManager.callback.onSuccess(appSetId);
    }

    /**
     * The code is split by position: characters 0–1 become the language and 3–4 the country, so
     * "zh-TW" gives "zh" and "TW", and the separator is never checked. Input shorter than five
     * characters throws StringIndexOutOfBoundsException after languageCode has already been
     * replaced, and null throws NullPointerException.
     */
    public static void setLanguage(Activity startActivity, String inputLanguageCode, DeepLinkCallback callback){
        languageCode = inputLanguageCode;
        DeepLinkManager.callback = callback;

        String language = languageCode.substring(0, 2);
        String country = languageCode.substring(3, 5);

        Locale locale = new Locale(language, country);

        // The default locale is process-wide. The resource configuration update makes later
        // getString calls on this activity, such as the login dialog texts, load in the new
        // language.
        Locale.setDefault(locale);

        Configuration config = startActivity.getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        startActivity.getBaseContext().getResources().updateConfiguration(config, startActivity.getBaseContext().getResources().getDisplayMetrics());

        Log.i(TAG, "languageCode : " + languageCode);
        Log.i(TAG, "language : " + locale.getLanguage());
        Log.i(TAG, "country : " + country);

        DeepLinkManager.callback.onSuccess("Language is set");

    }

    /**
     * The parameter order differs from setInGamePortalConfig's (the campaign URL goes first
     * there), so keep the mapping when either signature changes.
     */
    public static void setPortalConfig(String webSiteUrl, String topUpPageUrl, String faqPageUrl, String noticePageUrl, String adsPageUrl, String campaignPageUrl, String myAdsPageUrl, DeepLinkCallback callback){
        if (inGamePortalManager == null){
            inGamePortalManager = new InGamePortalManager();
        }

        DeepLinkManager.callback = callback;
        inGamePortalManager.setInGamePortalConfig(campaignPageUrl, topUpPageUrl, webSiteUrl, faqPageUrl, noticePageUrl, adsPageUrl, myAdsPageUrl);
        DeepLinkManager.callback.onSuccess("In game portal's config is set");
    }

    /**
     * apiDomain gates every balance refresh in updateUserProfile, and F2EDomain is the base for
     * the change password page.
     */
    public static void setEnvironment(String authDomain, String F2EDomain, String apiDomain, DeepLinkCallback callback){
        if (environmentManager == null){
            environmentManager = new EnvironmentManager();
        }

        DeepLinkManager.callback = callback;
        environmentManager.setEnvironment(authDomain, F2EDomain, apiDomain);
        DeepLinkManager.callback.onSuccess("Environment is set");
    }

    /**
     * The arguments arrive as userSn, userId but are handed on as userId, userSn. getUserSn and
     * getUserId then feed live chat, and getUserId feeds the getUser request.
     */
    public static void setUserProfile(String userSn, String userId, DeepLinkCallback callback){

        if (userProfileManager == null){
            userProfileManager = new UserProfileManager();
        }

        DeepLinkManager.callback = callback;
        userProfileManager.setUserProfile(userId, userSn);
        DeepLinkManager.callback.onSuccess("User profile is set");
    }

    public static void initFloatBall(Activity startActivity, boolean hidden, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;
        SPUtils.clear(startActivity);
        // 50 dp converted to pixels for this screen, used as the ball's size.
        int size = DensityUtil.dip2px(startActivity, 50);
        FloatBallConfig config = new FloatBallConfig(size, hidden, FloatBallConfig.Gravity.LEFT_BOTTOM);
        FloatBallManager.getInstance().init(startActivity, config);


        // Both listeners go onto the singleton configured by the init call above.
        setFloatBallClick(startActivity);
        setFloatBallItemClick(startActivity);

        DeepLinkManager.callback.onSuccess("Floating ball is initialed");
    }

    /**
     * Tapping the ball refreshes the balance with the currently saved token. The callback is null,
     * so the outcome shows only as the ball's text and is never reported to the caller.
     */
    private static void setFloatBallClick(Activity startActivity){
        FloatBallManager.getInstance().setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onClick() {
        
                String serviceToken = new TokenManager(startActivity).getToken();

                updateUserProfile(startActivity, serviceToken, null);
            }
        });
    }

    /**
     * The token is read again on every click, so a token saved or cleared after initFloatBall
     * takes effect at once.
     */
    private static void setFloatBallItemClick(Activity startActivity){
        FloatBallManager.getInstance().setOnFloatBallItemClickListener(new FloatBallManager.OnFloatBallItemClickListener() {
            @Override
            public void onClick(View v, int itemIndex) {
        
                if (inGamePortalManager == null){
                    inGamePortalManager = new InGamePortalManager();
                }

                if (mailProvider == null){
                    mailProvider = new MailProvider();
                }

                if (webPageProvider == null){
                    webPageProvider = new WebPageProvider();
                }

                if (channel.isEmpty()){
                    channel = getChannel(startActivity);
                }
                
                String serviceToken = new TokenManager(startActivity).getToken();

                // Item mapping, following the log tags: 0 syncs the balance, 1 tops up, 2 changes
                // the password, 3 is FAQ, 4 is customer service, 5 is notices, and any other index
                // does nothing. Only 0 and 1 need a token; without one they show the login dialog
                // instead.
                switch (itemIndex){
                    case 0:
                        Log.i(TAG, "Sync H Coins Balance");
                        if (serviceToken == null || serviceToken.isEmpty()){
                            Log.i(TAG, "serviceToken Empty");

                            showDialog(startActivity, startActivity.getString(R.string.need_login_tips_title), startActivity.getString(R.string.need_login_tips_msg), startActivity.getString(R.string.understand));
                        }else {
                            updateUserProfile(startActivity, serviceToken, null);
                        }
                        break;
                    case 1:
                        Log.i(TAG, "Top up H coins");

                        if (serviceToken == null || serviceToken.isEmpty()){
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(startActivity, startActivity.getString(R.string.need_login_tips_title), startActivity.getString(R.string.need_login_tips_msg), startActivity.getString(R.string.understand));
                        }else{
                            webPageProvider.openTopUpHCoinsPage(startActivity, inGamePortalManager.getTopUpPageUrl(), serviceToken, channel, languageCode, version);
                        }

                        break;
                    case 2:
                        Log.i(TAG, "Change Password");
                        webPageProvider.openForgotPasswordPage(startActivity, environmentManager.getF2EDomain(), channel, languageCode, version);
                        break;
                    case 3:
                        Log.i(TAG, "FAQ");
                        webPageProvider.openFAQPage(startActivity, inGamePortalManager.getFaqPageUrl(), languageCode);
                        break;
                    case 4:
                        Log.i(TAG, "CS");
                        // Live chat gets two empty strings plus the serial number and id stored by
                        // setUserProfile.
                        webPageProvider.openLiveChatPage(startActivity, inGamePortalManager.getWebSiteUrl(),  "", "", userProfileManager.getUserSn(),userProfileManager.getUserId(), channel, languageCode, version);
                        break;
                    case 5:
                        Log.i(TAG, "Notice");
                        webPageProvider.openNoticePage(startActivity, inGamePortalManager.getNoticePageUrl(), languageCode);
                        break;
                }
            }
        });
    }


    /**
     * show() is posted to the UI thread, so onSuccess can fire before the ball is actually
     * visible.
     */
    public static void showFloatingBall(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;

        startActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().show();
            }
        });

        DeepLinkManager.callback.onSuccess("Floating ball is shown");

    }

    /**
     * Unlike showFloatingBall, hide() runs directly on the caller's thread.
     */
    public static void hideFloatingBall(DeepLinkCallback callback){
        DeepLinkManager.callback = callback;
        FloatBallManager.getInstance().hide();
        DeepLinkManager.callback.onSuccess("Floating ball is hidden");
    }

    /**
     * No immediate result. The outcome arrives through receiveLoginData, which uses the callback
     * stored here.
     */
    public static void openURL(Activity startActivity, String url, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;
        AuthenticationActivity.authenticate(startActivity, url);
    }

    /**
     * As with openURL, only the callback is stored here; the payment activity's result is not
     * reported by this method.
     */
    public static void openPaymentURL(Activity startActivity, String token, String successUrl, String cancelUrl, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;
        PaymentActivity.openPaymentURL(startActivity, token, successUrl, cancelUrl);
    }

    /**
     * The saved token itself is echoed back as the success message.
     */
    public static void setToken(Activity startActivity, String token, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;

        TokenManager tokenManager = new TokenManager(startActivity);
        tokenManager.saveToken(token);

        DeepLinkManager.callback.onSuccess(token);
    }

    /**
     * Reports whatever TokenManager holds, unchecked.
     */
    public static void getToken(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;

        TokenManager tokenManager = new TokenManager(startActivity);

        String token = tokenManager.getToken();

        DeepLinkManager.callback.onSuccess(token);
    }

    public static void cleanToken(Activity startActivity, DeepLinkCallback callback){

        DeepLinkManager.callback = callback;

        TokenManager tokenManager = new TokenManager(startActivity);
        tokenManager.clearToken();
        DeepLinkManager.callback.onSuccess("The token is removed");
    }

    /**
     * If no callback has been stored yet, the intent is dropped. A null intent or an intent
     * without data reports an empty string, so "" means no URI.
     */
    public static void receiveLoginData(Intent intent){
        if (callback != null){
            Uri uri = intent == null ? null : intent.getData();

            String loginData = uri == null ? "" : uri.toString();

            callback.onSuccess(loginData);
        }
    }

    /**
     * Title, message and button are each added only when non-empty. The button's listener does
     * nothing beyond the default dismissal of an AlertDialog button.
     */
    private static void showDialog(Activity activity, String title, String message, String buttonLabel){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);

        if(title != null && !title.isEmpty())
        {
            builder.setTitle(title);
        }

        if(message != null && !message.isEmpty())
        {
            builder.setMessage(message);
        }

        if(buttonLabel != null && !buttonLabel.isEmpty())
        {
            builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }

        builder.show();
    }

    /**
     * Same lazy set-up as the float ball menu; success is reported once openAds returns.
     */
    public static void showAdsOverlay(Activity startActivity, String ui, DeepLinkCallback callback){
        if (inGamePortalManager == null){
            inGamePortalManager = new InGamePortalManager();
        }

        if (webPageProvider == null){
            webPageProvider = new WebPageProvider();
        }

        if (channel.isEmpty()){
            channel = getChannel(startActivity);
        }

        DeepLinkManager.callback = callback;
        webPageProvider.openAds(startActivity, inGamePortalManager.getAdsPageUrl(), ui, channel, languageCode, version);
        DeepLinkManager.callback.onSuccess("The Ads overlay is opened");
    }

    public static void setVersion(Activity startActivity, String inputVersion, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;
        DeepLinkManager.version = inputVersion;
        DeepLinkManager.callback.onSuccess(inputVersion);
    }

    /**
     * The first call resolves the channel and caches it in the static field; later calls reuse it.
     */
    public static void getChannel(Activity startActivity, DeepLinkCallback callback){
        DeepLinkManager.callback = callback;

        if (channel.isEmpty()){
            channel = getChannel(startActivity);
        }

        DeepLinkManager.callback.onSuccess(channel);
    }

    /**
     * Reads the AF_PRE_INSTALL_NAME application meta-data entry. Absent meta-data, a missing or
     * empty value, or a failed package lookup all give "organic".
     */
    private static String getChannel(Activity startActivity){
        try {
            ApplicationInfo appInfo = startActivity.getPackageManager()
                    .getApplicationInfo(startActivity.getPackageName(), PackageManager.GET_META_DATA);

            String channelId = appInfo.metaData == null ? null : appInfo.metaData.getString("AF_PRE_INSTALL_NAME");

            if (channelId == null || channelId.isEmpty()){
                return "organic";
            } else{
                return channelId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "channel id is null");
        }

        return "organic";
    }

    /**
     * Returns without calling the callback when no API domain is set. With no token it shows 0 and
     * reports "Invalid Token". Otherwise it shows the updating text, requests the profile, and
     * afterwards shows the new or previous balance.
     */
    private static void updateUserProfile(Activity startActivity, String serviceToken, DeepLinkCallback callback){
        if (environmentManager.getApiDomain() == null || environmentManager.getApiDomain().isEmpty()){
          return;  
        }
        
        // what == 0: balance is being refreshed, what == 1: show the current balance
        Handler updateUserProfileHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        FloatBallManager.getInstance().updateHCoinsBalanceText(startActivity.getString(R.string.updating));
                        break;
                    case 1:
                        FloatBallManager.getInstance().updateHCoinsBalanceText(String.valueOf(totalCoinAmt));
                        break;
                    default:
                        break;
                }

            }
        };

        if (serviceToken == null || serviceToken.isEmpty()){
            totalCoinAmt = 0;

            // The message is sent from a worker thread, but the Handler delivers it on its own
            // thread.
            new Thread (){
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    updateUserProfileHandler.sendMessage(message);
                }
            }.start();


            // Built only to carry the failure text to the callback.
            HttpResult httpResult = new HttpResult();
            httpResult.data = null;
            httpResult.exception = "Invalid Token";

            if (callback != null){
                callback.onFailure(httpResult.exception);
            }
        } else {

            // This callback is not tied to the Handler's thread, so the balance display is routed
            // through the Handler rather than updated here.
            HttpCallback httpCallback  = new HttpCallback() {
                @Override
                public void onCallback(HttpResult result) {
                    try {
                        if (result.data != null){

                            // Expects {"data": {...}} with userEmail, pictureUrl, userName,
                            // nickName, freeCoinAmt and paidCoinAmt. Any missing key throws
                            // JSONException, which reports onFailure and leaves totalCoinAmt
                            // unchanged.
                            JSONObject data = new JSONObject(result.data);
                            JSONObject userProfile = data.getJSONObject("data");
                            Log.i(TAG, userProfile.toString());

                            String userEmail = userProfile.getString("userEmail");
                            String userPictureUrl = userProfile.getString("pictureUrl");
                            String userName = userProfile.getString("userName");
                            String userNickName = userProfile.getString("nickName");
                            Integer freeCoinAmt = userProfile.getInt("freeCoinAmt");
                            Integer paidCoinAmt = userProfile.getInt("paidCoinAmt");

                            // The balance is free coins plus paid coins, for example 120 free + 30
                            // paid = 150.
                            totalCoinAmt = freeCoinAmt + paidCoinAmt;

                            Log.i(TAG, "H coins balance : " + totalCoinAmt);

                            if (callback != null){
                                callback.onSuccess(userProfile.toString());
                            }

                        }else {
                            Log.i(TAG, result.exception);
                            if (callback != null){
                                callback.onFailure(result.exception);
                            }
                        }
                    } catch (JSONException e) {
                        Log.i(TAG, e.getMessage());
                        if (callback != null){
                            callback.onFailure(e.getMessage());
                        }
                    }

                    // Runs after success, error and parse failure alike, so the updating text is
                    // always replaced: by the new sum, or by the previous balance if the request
                    // failed.
                    new Thread (){
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            updateUserProfileHandler.sendMessage(message);
                        }
                    }.start();

                }
            };

            // Posted before the request starts, so the updating placeholder appears before any
            // result can overwrite it.
            Message message = new Message();
            message.what = 0;
            updateUserProfileHandler.sendMessage(message);

            // The user id is the one stored by setUserProfile.
            H365API.getUser(serviceToken, userProfileManager.getUserId(), httpCallback);
        }
    }
}
