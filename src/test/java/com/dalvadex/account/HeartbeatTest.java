/*
 * Checks two anti-addiction behaviours for a minor. First, an underageTips text in the framework's
 * config makes the underage dialog appear before the login page, and the page opens only once the
 * dialog is closed. Second, after the login and the entry into a game server, the heartbeat runs
 * on the main looper's virtual clock. It reports logout as callback 32 once the remaining time is
 * spent, and it stops once the user logs out.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.framework.DHFramework;
import com.dh.platform.DHPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountDialog;
import testsupport.LoginPage;

/** Job 3 (anti-addiction): the underage tips before the login page; the heartbeat of a minor's play time. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends AccountJobTest {

    /**
     * Advances Robolectric's main-looper clock by d, running every task posted to fire within that
     * span. The heartbeat's timing is driven through this helper.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void underageTipsThenAHeartbeatThatLogsOut() throws Exception {
        registerOnServer("hal01", "secret1");
        server.setIndulge("hal01", "isRealNameAuth", 1);
        server.setIndulge("hal01", "indulge", 1);
        server.setIndulge("hal01", "indulgeLevel", 1);
        server.setIndulge("hal01", "remainTime", 2);
        server.setIndulge("hal01", "heartbeatValue", 1);

        // the underage tips come first; the login page opens once they are closed
        DHFramework.getInstance().getConf(null).DATA.putString("underageTips", "未成年人每日游戏时间受限");
        answers.all.clear();
        platform().login(game, answers);
        AccountDialog tips = AccountDialog.shown(game, "UnderageTipsDialog");
        assertEquals("未成年人每日游戏时间受限", tips.text("dalvadex_dialog_underage_content"));
        // No activity has started yet, so the login page is held back until the tips close.
        assertNull(shadowOf(game.getApplication()).peekNextStartedActivity());
        tips.tap("dalvadex_iv_close");
        LoginPage page = LoginPage.opened(game);
        // Removed so the later login() calls in this test do not show the tips again.
        DHFramework.getInstance().getConf(null).DATA.remove("underageTips");

        // heartbeatValue 1: a beat a minute; when the 2 minutes are used up, (32, 0, logout)
        passwordLogin(page, "hal01", "secret1");
        assertTrue(loginAnswer().startsWith("1,0,"));
        // Reporting LOGIN_GAME marks the user as inside a game server; the heartbeat checks follow
        // from this point.
        platform().setGameUserInfo(game, "LOGIN_GAME", "{\"roleId\":\"1\",\"areaId\":1}");
        assertTrue(DHPlatform.isLoginGameServer());
        // At 61 s the first beat has fired with a second to spare, but only one of the two minutes
        // is used, so no 32 answer is expected.
        idle(Duration.ofSeconds(61));
        assertNull(answers.find(32));
        // At 121 s in total the second beat finds both minutes spent.
        idle(Duration.ofSeconds(60));
        assertEquals("32,0,{\"action\":\"logout\"}", answers.await(32));
        assertFalse("the heartbeat's logout leaves the game", DHPlatform.isLoginGameServer());

        // logout stops the heartbeat
        logout();
        // Logs in again from the login page so that a heartbeat could start, then logs out before
        // idling.
        login().tap("dalvadex_btn_login");
        assertTrue(loginAnswer().startsWith("1,0,"));
        logout();
        // Five idle minutes cover several beat intervals, so the absence of a 32 answer shows the
        // logout stopped the beats.
        idle(Duration.ofMinutes(5));
        assertNull(answers.find(32));
    }
}
