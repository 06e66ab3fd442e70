/*
 * Covers several SDK helpers with MainActivity launched under Robolectric. It checks how
 * WebViewCustomClient routes URLs, how the in-app browser, the overlay browser and the web page
 * activity load pages with headers, and how HttpClient reports success and failure through its
 * callback. It also checks how ReflectUtil creates instances and calls private methods. Started
 * intents are read from the activity's or the application's shadow, and loaded URLs and headers
 * are read from WebView shadows.
 */
package games.h365.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.brimetix.game.MainActivity;

import games.h365.sdk.activity.OpenWebPageActivity;
import games.h365.sdk.appbrowser.AppBrowserHelper;
import games.h365.sdk.floatballwidget.serviceagency.exception.AgencyException;
import games.h365.sdk.floatballwidget.serviceagency.utils.ReflectUtil;
import games.h365.sdk.util.WebViewCustomClient;
import games.h365.sdk.util.WebViewDeepLinkHelper;
import games.h365.sdk.webpage.WebPageProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import testsupport.TestServer;

/** Web links, the HTTP client, the browsers and ReflectUtil. */
@RunWith(RobolectricTestRunner.class)
public class H365PartsTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView contentOf(android.app.Activity shown) {
        // The page WebView is expected to be the first child of the activity's content frame.
        return (WebView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webViewClientRoutesDeepBrowserAndWebLinks() {
        WebView webView = new WebView(activity);
        // The constructor flag decides whether ordinary web links stay in the WebView (false) or
        // are sent out to another app (true).
        WebViewCustomClient inPage = new WebViewCustomClient(new WebViewDeepLinkHelper(activity), false);
        WebViewCustomClient outward = new WebViewCustomClient(new WebViewDeepLinkHelper(activity), true);

        // A link with the app's own scheme is handled by starting an intent limited to this
        // package, which must resolve to OpenWebPageActivity.
        assertTrue(inPage.shouldOverrideUrlLoading(webView, "com.brimetix.game://openWebPage?back=1"));
        Intent deepLink = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.brimetix.game", deepLink.getPackage());
        assertEquals(OpenWebPageActivity.class.getName(),
                activity.getPackageManager().resolveActivity(deepLink, 0).activityInfo.name);

        // For the in-page client, https and file links return false so the WebView loads them
        // itself, and nothing is started.
        assertFalse(inPage.shouldOverrideUrlLoading(webView, "https://h365.test/a"));
        assertFalse(inPage.shouldOverrideUrlLoading(webView, "file:///android_asset/x.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Outward links are started from the application context, so their intents show up on the
        // application's shadow. A "browser:" prefix is stripped even for the in-page client, and
        // the rest is opened as a browsable view.
        assertTrue(outward.shouldOverrideUrlLoading(webView, "https://h365.test/a"));
        assertEquals("https://h365.test/a", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(inPage.shouldOverrideUrlLoading(webView, "browser:https://h365.test/b"));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://h365.test/b", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));

        // a link that no installed app handles is dropped
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // nothing resolves, so a true result shows the client absorbs that failure.
        assertTrue(outward.shouldOverrideUrlLoading(webView, "unhandled://x"));
    }

    @Test
    public void browsersShowPagesInTheActivityOrInAnOverlay() {
        Bundle headers = new Bundle();
        headers.putString("X-Game", "g1");
        // The in-app browser replaces the activity's content with a WebView that loads the URL
        // with the bundle's entries as extra headers.
        AppBrowserHelper.getAppBrowser(activity).launchUrl("https://h365.test/in", headers, "");
        WebView inApp = contentOf(activity);
        assertEquals("https://h365.test/in", shadowOf(inApp).getLastLoadedUrl());
        assertEquals("g1", shadowOf(inApp).getLastAdditionalHttpHeaders().get("X-Game"));

        AppBrowserHelper.getOverlayAppBrowser(activity, false).launchUrl("https://h365.test/over", headers, "");
        // The overlay is shown via the main looper, hence the idle before the latest alert dialog
        // is read; that dialog's custom view is the WebView.
        ShadowLooper.idleMainLooper();
        WebView overlay = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("https://h365.test/over", shadowOf(overlay).getLastLoadedUrl());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // a page opened with a token sends it as a bearer header; the redeem page is one
        new WebPageProvider().openRedeemHCoinsPage(activity, "https://redeem.test", "tok-5", "organic", "en-US", "2.0");
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed to a freshly built OpenWebPageActivity, whose WebView must
        // carry the token both as a token query parameter and as a Bearer Authorization header.
        WebView redeem = contentOf(Robolectric.buildActivity(OpenWebPageActivity.class, page).setup().get());
        assertEquals("tok-5", Uri.parse(shadowOf(redeem).getLastLoadedUrl()).getQueryParameter("token"));
        assertEquals("Bearer tok-5", shadowOf(redeem).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    private static HttpResult call(HttpClient client, Uri uri, boolean post) throws Exception {
        // HttpClient answers through a callback, so the result is captured in a future and awaited
        // for up to 10 s; a callback that never fires ends in a TimeoutException.
        CompletableFuture<HttpResult> result = new CompletableFuture<>();
        if (post) {
            client.post(uri, result::complete);
        } else {
            client.get(uri, result::complete);
        }
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void httpClientPostsAndReportsErrors() throws Exception {
        try (TestServer server = new TestServer()) {
            // /echo answers 201 with the posted body, so data must equal the body set on the
            // client, and the server log shows "Bearer " prefixed to the token.
            server.handle("/echo", exchange -> TestServer.send(exchange, 201, exchange.getRequestBody().readAllBytes()));
            server.handle("/denied", exchange -> TestServer.send(exchange, 403, "{\"error\":\"no\"}".getBytes()));
            server.handle("/failed", exchange -> TestServer.send(exchange, 500, new byte[0]));
            HttpClient client = new HttpClient();
            client.setAuthorization("tok-6");
            client.setBody("{\"a\":1}");
            HttpResult posted = call(client, Uri.parse(server.url("/echo")), true);
            assertEquals(201, posted.statusCode);
            assertEquals("{\"a\":1}", posted.data);
            assertEquals("POST /echo Range=null Authorization=Bearer tok-6", server.requests.get(0));

            HttpResult denied = call(new HttpClient(), Uri.parse(server.url("/denied")), false);
            // On a 403, data stays null and the error body moves into exception; on a 500 with no
            // body, exception still mentions the status code.
            assertEquals(403, denied.statusCode);
            assertNull(denied.data);
            assertEquals("{\"error\":\"no\"}", denied.exception);
            // an error with no body still reports it
            HttpResult failed = call(new HttpClient(), Uri.parse(server.url("/failed")), false);
            assertEquals(500, failed.statusCode);
            assertTrue(failed.exception.contains("500"));
        }
        HttpResult refused = call(new HttpClient(), Uri.parse("http://127.0.0.1:1/x"), false);
        assertNull(refused.data);
        assertTrue(refused.exception.length() > 0);
    }

    static class Base {
        /**
         * greet is private to Base, so calling it on a Child requires ReflectUtil to find it on
         * the superclass.
         */
        private String greet(String name) {
            return "hi " + name;
        }
    }

    static class Child extends Base {
        /**
         * The private constructor means newInstance can only create a Child through reflective
         * access.
         */
        private Child() {
        }
    }

    static class Strange {
        Strange() {
            // The throwing constructor checks that newInstance wraps a constructor failure as
            // AgencyException.
            throw new IllegalStateException();
        }
    }

    @Test
    public void reflectUtilMakesInstancesAndCallsHiddenMethods() {
        Child child = ReflectUtil.newInstance(Child.class);
        assertEquals("hi Ann", ReflectUtil.invokeMethod(child, "greet", new Object[] {"Ann"}, new Class[] {String.class}));
        // A missing method yields null rather than an exception, and instantiating the interface
        // Runnable also yields null; only the throwing constructor raises AgencyException.
        assertNull(ReflectUtil.invokeMethod(child, "missing", new Object[0], new Class[0]));
        assertNull(ReflectUtil.newInstance(Runnable.class));
        try {
            ReflectUtil.newInstance(Strange.class);
            throw new AssertionError("a throwing constructor should give AgencyException");
        } catch (AgencyException expected) {
        }
    }
}
