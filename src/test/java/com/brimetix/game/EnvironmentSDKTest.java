/*
 * Launches MainActivity before each case, then calls EnvironmentSDK's static methods as Unity
 * would and checks their return values or the log lines they leave.
 */
package com.brimetix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Text review and the GM page, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentSDKTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void reviewAnswersWithTheMessageOrTheCode() {
        // initSDK with a game id and key comes first; the review calls below follow it.
        EnvironmentSDK.initSDK("g1", "key");
        // An accepted nickname comes back unchanged.
        assertEquals("Hero", EnvironmentSDK.reviewNickname("Hero"));
        // 202: the nickname is refused
        assertNull(EnvironmentSDK.reviewNickname("shit lord"));
        // reviewWords returns the code joined to the text: 201 with the text unchanged, 202 with
        // the flagged word masked by one asterisk per letter.
        assertEquals("201hello all", EnvironmentSDK.reviewWords("ext", "role1", "hello all"));
        assertEquals("202**** happens", EnvironmentSDK.reviewWords("ext", "role1", "shit happens"));
    }

    @Test
    public void gmPageAsksUnityForATokenUntilOneIsGiven() {
        EnvironmentSDK.ntGMPageInit("app-1");
        // An empty token makes the page ask Unity for one through
        // SdkCallbackManager.OnGetGMPageToken, and the page does not open.
        EnvironmentSDK.ntOpenGMPage("");
        assertTrue(LaunchTest.logged("UnityPlayer", "SdkCallbackManager.OnGetGMPageToken()"));
        assertFalse(LaunchTest.logged("UnisdkNtGmBridge", "open GM page"));

        EnvironmentSDK.ntOpenGMPage("{\"token\":\"t1\"}");
        // A given token is passed on as it stands, together with the app id from ntGMPageInit.
        assertTrue(LaunchTest.logged("UnisdkNtGmBridge", "open GM page of app-1 with token {\"token\":\"t1\"}"));

        EnvironmentSDK.ntReceiveGMMessage("reply");
        assertTrue(LaunchTest.logged("UnisdkNtGmBridge", "receive message reply"));
        EnvironmentSDK.ntShowGMFloat(true);
        EnvironmentSDK.ntGMPageInit("app-1");
        // The init log after ntShowGMFloat(true) is expected to read showFloatWindow=false.
        assertTrue(LaunchTest.logged("UnisdkNtGmBridge", "init appId=app-1 showFloatWindow=false"));
    }
}
