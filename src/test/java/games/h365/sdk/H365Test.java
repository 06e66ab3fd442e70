/*
 * These tests drive the H365 SDK through the static H365UnitySDK calls against a MainActivity that
 * Robolectric has launched. Every SDK answer goes to one shared callback, which appends it to
 * results, and last() reads the newest. Before each test, launch points the API base at a local
 * TestServer, picks zh-CN and removes any saved token. The tests then follow each answer onward:
 * into started activities, web view URLs, alert dialogs, window-manager views and the requests the
 * server recorded. After each test the float ball is hidden and the server is stopped.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import com.brimetix.game.MainActivity;

import games.h365.sdk.activity.AuthenticationActivity;
import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.activity.PaymentActivity;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.menu.FloatMenu;
import games.h365.sdk.mail.MailProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import testsupport.TestServer;

/** The H365 SDK as Unity calls it through H365UnitySDK, on the launched MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class H365Test {
    private MainActivity activity;
    private TestServer server;
    /**
     * Holds the answers in the order they arrive, and failures carry a "failure: " prefix, so a
     * failed call can never equal an expected success string.
     */
    private final List<String> results = new ArrayList<>();
    private final DeepLinkCallback callback = new DeepLinkCallback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailure(String error) {
            results.add("failure: " + error);
        }
    };

    @Before
    public void launch() throws Exception {
        // setup() takes the activity through create, start and resume, so the SDK calls below get
        // a live, visible activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        server = new TestServer();
        H365UnitySDK.setEnvironment("https://auth.test", "https://www.test", server.url(""), callback);
        // zh-CN makes the SDK's own strings Chinese, and the tests later assert them as such
        // ("更新中", the login prompt, "返回游戏"), unless a test switches the language itself.
        H365UnitySDK.setLanguage(activity, "zh-CN", callback);
        H365UnitySDK.cleanTokenFromPreference(activity, callback);
    }

    @After
    public void stop() {
        // The guard keeps hide() from running when no float ball was ever built.
        if (FloatBallManager.getInstance().getFloatBall() != null) {
            FloatBallManager.getInstance().hide();
        }
        server.close();
    }

    private String last() {
        // Throws IndexOutOfBoundsException if the callback has not answered yet.
        return results.get(results.size() - 1);
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, which is about 5 s in all. Each round idles the
     * main looper so that work posted back from background threads can run, and the final
     * assertTrue fails the test if the condition never turned true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent started(Class<?> activityClass) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order. If nothing was started, the next line throws
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the started page activity and returns its web view. */
    private static WebView open(Class<? extends android.app.Activity> page, Intent intent) {
        android.app.Activity shown = Robolectric.buildActivity(page, intent).setup().get();
        // Relies on the page putting its WebView as the first child of the content view.
        return (WebView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The page ends on url: the web view hands the deep link on to the activity that the manifest names. */
    private void pageEndsOn(WebView webView, String url) throws Exception {
        // true means the client takes the URL over instead of loading it; handling the link starts
        // an activity with a deep-link intent.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        Intent deepLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolves the intent through the package manager, so the deep link goes to whichever
        // activity the manifest declares for it, and that activity is built so its onCreate can
        // hand the link to the callback.
        String target = activity.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(target).asSubclass(android.app.Activity.class), deepLink).setup();
    }

    @Test
    public void settingsIdsAndToken() throws Exception {
        H365UnitySDK.setVersion(activity, "3.2.1", callback);
        assertEquals("3.2.1", last());
        H365UnitySDK.getChannel(activity, callback);
        // With the manifest as shipped, the channel reads "organic".
        assertEquals("organic", last());
        // a manifest with no meta-data at all reads as organic too
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        // Reflection sets DeepLinkManager's static channel to "", so the next getChannel does not
        // return the value read above and must look at the now-null meta-data.
        java.lang.reflect.Field channel = DeepLinkManager.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, "");
        H365UnitySDK.getChannel(activity, callback);
        assertEquals("organic", last());
        H365UnitySDK.setLanguage(activity, "en-US", callback);
        assertEquals("Language is set", last());
        // The string resource is now English, which shows setLanguage changed the activity's
        // resource locale and not only the callback answer.
        assertEquals("Updating", activity.getString(R.string.updating));

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "ssaid-1");
        H365UnitySDK.getSSAID(activity, callback);
        assertEquals("ssaid-1", last());
        // The answer comes at once, but the two ids are filled in later, so waitFor polls
        // SystemInfo until both are non-empty.
        H365UnitySDK.initDeviceInfo(activity, callback);
        assertEquals("Device info is initialed", last());
        waitFor(() -> !games.h365.sdk.util.SystemInfo.getGAID().isEmpty() && !games.h365.sdk.util.SystemInfo.getAppSetId().isEmpty());
        H365UnitySDK.getGAID(callback);
        // 36 is the length of a UUID in its 8-4-4-4-12 text form, which is what the advertising-id
        // stub hands out.
        assertEquals(36, last().length());
        H365UnitySDK.getAppSetId(callback);
        assertEquals(36, last().length());

        H365UnitySDK.setTokenToPreference(activity, "tok-1", callback);
        H365UnitySDK.getTokenFromPreference(activity, callback);
        assertEquals("tok-1", last());
        H365UnitySDK.cleanTokenFromPreference(activity, callback);
        H365UnitySDK.getTokenFromPreference(activity, callback);
        // After cleaning, the stored token reads as an empty string, not null.
        assertEquals("", last());
    }

    @Test
    public void loginAndPaymentEndOnDeepLinksThatReachTheCallback() throws Exception {
        H365UnitySDK.openURL(activity, "https://auth.test/login", callback);
        // The login page is built with exactly the intent openURL started.
        ActivityController<AuthenticationActivity> page = Robolectric.buildActivity(AuthenticationActivity.class, started(AuthenticationActivity.class)).setup();
        // a second tap reaches the open page: it shows the URL again and the login goes on
        int answers = results.size();
        H365UnitySDK.openURL(activity, "https://auth.test/login?again", callback);
        // newIntent hands the second intent to the live page instead of starting a new one.
        page.newIntent(started(AuthenticationActivity.class));
        assertFalse(page.get().isFinishing());
        assertEquals(answers, results.size());
        WebView login = (WebView) ((android.view.ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        // The page reloads the new URL, query string included.
        assertEquals("https://auth.test/login?again", shadowOf(login).getLastLoadedUrl());
        pageEndsOn(login, "com.brimetix.game://login?code=42");
        // The callback gets the whole deep link unchanged, query and all.
        assertEquals("com.brimetix.game://login?code=42", last());

        H365UnitySDK.openURLForPayment(activity, "tok-2", "com.brimetix.game://payment?ok", "com.brimetix.game://payment?cancel", callback);
        WebView paying = open(PaymentActivity.class, started(PaymentActivity.class));
        Uri url = Uri.parse(shadowOf(paying).getLastLoadedUrl());
        // Clearing the query leaves the base, which is built from the second setEnvironment
        // argument plus "/payment".
        assertEquals("https://www.test/payment", url.buildUpon().clearQuery().build().toString());
        assertEquals("tok-2", url.getQueryParameter("token"));
        assertEquals("com.brimetix.game://payment?ok", url.getQueryParameter("successUrl"));
        // Ending on the cancel link still reaches the callback through the same deep-link path,
        // and the link again arrives unchanged.
        pageEndsOn(paying, "com.brimetix.game://payment?cancel");
        assertEquals("com.brimetix.game://payment?cancel", last());
    }

    @Test
    public void floatBallShowsTheBalanceFromTheUserApi() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        // The handler waits on the latch before answering, so the test can first see the
        // placeholder that the menu shows while the request is open.
        server.handle("/user/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // freeCoinAmt 30 plus paidCoinAmt 70 gives the 100 that is awaited below.
            TestServer.send(exchange, 200, ("{\"data\":{\"userEmail\":\"a@b.c\",\"pictureUrl\":\"\",\"userName\":\"n\","
                    + "\"nickName\":\"k\",\"freeCoinAmt\":30,\"paidCoinAmt\":70}}").getBytes());
        });
        H365UnitySDK.setUserProfile("sn-7", "id-7", callback);
        H365UnitySDK.setTokenToPreference(activity, "tok-3", callback);
        H365UnitySDK.initFloatBall(activity, true, callback);
        H365UnitySDK.showFloatingBall(activity, callback);
        // Idling lets the ball attach before it is clicked.
        ShadowLooper.idleMainLooper();
        FloatBallManager.getInstance().getFloatBall().performClick();

        final android.widget.TextView balance = balanceText();
        waitFor(() -> "更新中".equals(balance.getText().toString()));
        // Lets the blocked /user/ handler send its response.
        answer.countDown();
        waitFor(() -> "100".equals(balance.getText().toString()));
        // The id from setUserProfile forms the path, and the saved token travels as a Bearer
        // header. Range is null because no Range header is sent.
        assertEquals("GET /user/id-7 Range=null Authorization=Bearer tok-3", server.requests.get(0));

        H365UnitySDK.hideFloatingBall(callback);
        assertEquals("Floating ball is hidden", last());
        assertFalse(FloatBallManager.getInstance().getFloatBall().isShown());
    }

    private android.widget.TextView balanceText() {
        // 400 ms of looper time lets the menu's slide-out run and its window attach.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
                .extract(activity.getWindowManager())).getViews()) {
            if (view instanceof FloatMenu && view.isAttachedToWindow()) {
                // The ball sits on the left, so the balance is read from the right-hand panel.
                return (android.widget.TextView) view.findViewById(R.id.h_coins_balance_right).findViewById(R.id.h_coins_balance_text);
            }
        }
        throw new AssertionError("no menu");
    }

    private Uri pageOpened() {
        // Takes the next started activity, which must be OpenWebPageActivity, and returns the URL
        // its web view loaded.
        WebView page = open(OpenWebPageActivity.class, started(OpenWebPageActivity.class));
        return Uri.parse(shadowOf(page).getLastLoadedUrl());
    }

    private String overlayOpened() {
        ShadowLooper.idleMainLooper();
        // FAQ, notice and ads pages open inside an AlertDialog whose view is a WebView, not as a
        // new activity.
        return shadowOf((WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getLastLoadedUrl();
    }

    @Test
    public void menuItemsOpenThePortalPagesTheirNamesSay() {
        H365UnitySDK.setPortalConfig("https://site.test", "https://topup.test", "https://faq.test", "https://notice.test",
                "https://ads.test", "https://campaign.test", "https://myads.test", callback);
        H365UnitySDK.setUserProfile("sn-8", "id-8", callback);
        H365UnitySDK.setVersion(activity, "1.5", callback);
        H365UnitySDK.initFloatBall(activity, true, callback);
        FloatBallManager menu = FloatBallManager.getInstance();

        for (int item : new int[] {FloatMenu.MENU_SYNC_H_COINS_BALANCE, FloatMenu.MENU_TOP_UP}) {
            // reset() makes getLatestAlertDialog return only a dialog from this click.
            ShadowAlertDialog.reset();
            menu.onFloatItemClick(null, item);
            ShadowLooper.idleMainLooper();
            // Without a saved token, both the balance sync and top-up items show a login prompt
            // and start no activity.
            assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        H365UnitySDK.setTokenToPreference(activity, "tok-4", callback);
        menu.onFloatItemClick(null, FloatMenu.MENU_TOP_UP);
        Uri topUp = pageOpened();
        assertEquals("topup.test", topUp.getHost());
        assertEquals("tok-4", topUp.getQueryParameter("token"));
        // utm_source takes the channel, which is still "organic" here.
        assertEquals("organic", topUp.getQueryParameter("utm_source"));
        assertEquals("com.brimetix.game://openWebPage", topUp.getQueryParameter("url_scheme"));
        // sdkVersion carries the value given to setVersion above.
        assertEquals("1.5", topUp.getQueryParameter("sdkVersion"));
        // LaunchTest.logged is asked about the WebPageProvider tag with the token, and the test
        // needs the answer false.
        assertFalse(com.brimetix.game.LaunchTest.logged("WebPageProvider", "tok-4"));

        menu.onFloatItemClick(null, FloatMenu.MENU_FORGOT_PASSWORD);
        // The forgot-password page is built from the second setEnvironment argument, not from the
        // portal config.
        assertEquals("https://www.test/forgotPassword", pageOpened().buildUpon().clearQuery().build().toString());

        menu.onFloatItemClick(null, FloatMenu.MENU_FAQ);
        // The overlay loads the configured FAQ URL exactly, with no query string added.
        assertEquals("https://faq.test", overlayOpened());

        menu.onFloatItemClick(null, FloatMenu.MENU_CS);
        Uri chat = pageOpened();
        // Customer service is the site base from setPortalConfig with "/in-game-livechat"
        // appended, and the user fields come from setUserProfile.
        assertEquals("https://site.test/in-game-livechat", chat.buildUpon().clearQuery().build().toString());
        assertEquals("sn-8", chat.getQueryParameter("userSn"));
        assertEquals("id-8", chat.getQueryParameter("userUUid"));
        assertFalse(com.brimetix.game.LaunchTest.logged("WebPageProvider", "id-8"));

        menu.onFloatItemClick(null, FloatMenu.MENU_NOTICE);
        assertEquals("https://notice.test", overlayOpened());
    }

    @Test
    public void adsOverlayClosesWithItsBackButtonAndMailGoesToCustomerService() {
        H365UnitySDK.setPortalConfig("https://site.test", "https://topup.test", "https://faq.test", "https://notice.test",
                "https://ads.test", "https://campaign.test", "https://myads.test", callback);
        H365UnitySDK.showAdsOverlay(activity, "svc-1", callback);
        assertEquals("The Ads overlay is opened", last());
        Uri ads = Uri.parse(overlayOpened());
        assertEquals("ads.test", ads.getHost());
        // The ads overlay uses the fifth setPortalConfig URL and adds the service id as serviceId.
        assertEquals("svc-1", ads.getQueryParameter("serviceId"));
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button carries the zh-CN label, and clicking it closes the overlay.
        assertEquals("返回游戏", overlay.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        overlay.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(overlay.isShowing());
        // the back key closes it too, and its page goes with it
        H365UnitySDK.showAdsOverlay(activity, "svc-2", callback);
        ShadowLooper.idleMainLooper();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        WebView page = (WebView) shadowOf(again).getView();
        again.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isShowing());
        // Dismissing with back also destroys the dialog's WebView.
        assertTrue(shadowOf(page).wasDestroyCalled());

        new MailProvider().mailToCS(activity, "cs@h365.test", "id-9", "en-US");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:cs@h365.test", mail.getDataString());
        // With "en-US", the mail body gives the user id in English after a fixed prefix.
        assertEquals("My H365's User ID : id-9", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
