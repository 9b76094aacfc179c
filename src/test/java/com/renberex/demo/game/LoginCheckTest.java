/*
 * Runs three logins in one test against the stub server acting as the game's login-check server.
 * First, the guest's token is revoked while the app's main thread stands still, so the check
 * refuses it. Next, the sdw_loginCheckHost meta-data is pointed at an unreachable address, so the
 * check fails with a network error. Finally, the host points back at the stub server and the
 * player enters. The last step checks the cover, page address, user agent, mixed-content mode, JS
 * bridge and the two role reports.
 */
package com.renberex.demo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renberex.demo.sdw.UserManager;
import com.renberex.test.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.GameTest;
import testsupport.LoginPage;
import testsupport.Sdk;

/** After the SDK's login the app asks the game's server, then opens the game page. */
@RunWith(RobolectricTestRunner.class)
public class LoginCheckTest extends GameTest {

    @Test
    public void theGameServerDecidesWhetherThePlayerEnters() throws Exception {
        // the game's server refuses a token that is no longer valid
        app.findViewById(R.id.btn_start_game).performClick();
        LoginPage.opened(app).tap("dalvadex_login_atv").view("dalvadex_btn_guest_login").performClick();
        // This wait sleeps instead of running the looper, so the app has not yet handled the SDK's
        // login answer, and the token can be revoked before the game-server check uses it.
        waitWithoutRunningTheApp(() -> server.log().stream().anyMatch(l -> l.startsWith("login of guest account")));
        String line = server.log().stream().filter(l -> l.startsWith("login of guest account")).findFirst().get();
        // "login of guest account" fills words 0 to 3 of the log line, so index 4 is the word
        // right after them, which is what revokeTokens invalidates.
        server.revokeTokens(line.split(" ")[4]);
        Sdk.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败：0"));
        assertFalse(UserManager.getInstance().isLogin);
        Sdk.waitFor("the SDK logout", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("dh.登出成功1")));

        // the game's server cannot be reached
        shadowOf().applicationInfo.metaData.putString("sdw_loginCheckHost", "http://127.0.0.1:9/");
        startAsGuest();
        Sdk.waitFor("the network error", () -> "网络连接错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin);

        // it lets the player in: user held, role reports sent, game page loaded
        shadowOf().applicationInfo.metaData.putString("sdw_loginCheckHost",
                "http://127.0.0.1:" + server.port() + "/");
        app.findViewById(R.id.btn_start_game).performClick(); // the SDK logs in by the saved token
        Sdk.waitFor("the game page", () -> UserManager.getInstance().isLogin);
        // Seven seconds of looper time lets the delayed steps after login run before the page and
        // reports are checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        ShadowWebView page = gamePage();
        assertEquals(View.GONE, app.findViewById(R.id.rl_choose_login).getVisibility());
        // The loaded page address must carry channel 10010 and sdw_test=false.
        assertEquals("https://www.shandw.com/mi/game/1001.html?channel=10010&sdw_test=false", page.getLastLoadedUrl());
        assertTrue(((com.tencent.smtt.sdk.WebView) app.findViewById(R.id.info_webview)).getSettings().getUserAgentString().endsWith("ONE-GAME-APP  ShandwphoneModel=dianhunv2noAd"));
        assertTrue(page.getJavascriptInterface("CDLAndroid") != null && page.getWebViewClient() != null);
        assertEquals("the https page loads no http parts", android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                ((android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) app.findViewById(R.id.info_webview)).getView()).getSettings().getMixedContentMode());
        // The wait ends only when exactly two role reports have arrived.
        Sdk.waitFor("the role reports", () -> roleReports().size() == 2);
        // the two reports are sent one after the other and may reach the server in either order
        assertTrue(roleReports().toString(), roleReports().stream().anyMatch(r -> r.startsWith("CREATE_ROLE:"))
                && roleReports().stream().anyMatch(r -> r.startsWith("LOGIN_GAME:")));
    }

    /**
     * Returns the app's own PackageInfo as Robolectric's package manager holds it, mutable, whose
     * applicationInfo.metaData holds the login-check host.
     */
    private android.content.pm.PackageInfo shadowOf() {
        return org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /**
     * Keeps the /log/upload records whose event ends with SDK_CLIENT_GAME_INFO and returns their
     * log fields, for example a line starting "CREATE_ROLE:".
     */
    private List<String> roleReports() {
        return server.records("/log/upload").stream().filter(r -> r.get("event").getAsString().endsWith("SDK_CLIENT_GAME_INFO"))
                .map(r -> r.get("log").getAsString()).collect(Collectors.toList());
    }

    /** The server answers while the app's main thread stands still. */
    private static void waitWithoutRunningTheApp(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 polls, 10 ms apart (about 10 seconds), then the assertion fails if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
