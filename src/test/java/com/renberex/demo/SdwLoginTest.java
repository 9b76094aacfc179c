/*
 * Runs the app's own path into the SDK's login page and back: tick privacy, press start, choose
 * guest login on the login page, then wait for the app's logged login result and welcome line. A
 * fresh local server is started before each test and stopped after it.
 */
package com.renberex.demo;

import static org.junit.Assert.assertTrue;

import com.renberex.test.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.SdkServer;
import testsupport.TestServer;
import testsupport.LoginPage;
import testsupport.Sdk;

/** The app's own flow into the SDK's login page and back. */
@RunWith(RobolectricTestRunner.class)
public class SdwLoginTest {

    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startOpensTheLoginPageAndTheResultReachesTheApp() {
        SdwActivity activity = Robolectric.buildActivity(SdwActivity.class).setup().get();
        // Start is blocked until the privacy box is ticked.
        activity.findViewById(R.id.checkbox).performClick();
        activity.findViewById(R.id.btn_start_game).performClick();
        // Opens the login page through the atv entry, then taps guest login.
        LoginPage.opened(activity).tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        // The result reaches the app asynchronously, so the test polls the logs for its login
        // result line.
        Sdk.waitFor("the app's login result", () -> ShadowLog.getLogs().stream()
                .anyMatch(item -> item.msg.startsWith("dh.登录结果{")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("welcome uid:")));
    }
}
