package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvadex.login.dialog.HealthGameTipsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountDialog;
import testsupport.LoginPage;
import testsupport.Sdk;

/** Job 3 (anti-addiction): no play time left shows the health tips: close, switch account, bind. */
@RunWith(RobolectricTestRunner.class)
public class HealthTipsTest extends AccountJobTest {

    private static final String TIPS = "show HealthGameTipsDialog";

    @Test
    public void noTimeLeftShowsTheHealthTips() throws Exception {
        // every account: real name recorded, in anti-addiction, no time left; gus01 is not in it
        server.setIndulge(null, "isRealNameAuth", 1);
        server.setIndulge(null, "indulge", 1);
        server.setIndulge(null, "indulgeLevel", 1);
        server.setIndulge(null, "remainTime", 0);
        registerOnServer("fay01", "secret1");
        String gus = registerOnServer("gus01", "secret1");
        server.setIndulge("gus01", "indulge", 0);

        // close: the login fails with the server's text, and the user is logged out
        passwordLogin(login(), "fay01", "secret1");
        AccountDialog tips = AccountDialog.shown(game, TIPS);
        assertEquals("您今日的游戏时间已用完，请注意休息", tips.text("dalvadex_dialog_health_game_content"));
        assertTrue("Android can make it anew (a rotation)", Sdk.madeAnew(tips.fragment) instanceof HealthGameTipsDialog);
        assertFalse(tips.shows("dalvadex_dialog_btn_band"));
        tips.tap("dalvadex_iv_close");
        assertEquals("1,1,您今日的游戏时间已用完，请注意休息", answers.await(1));
        assertEquals("4,0,logout", answers.await(4));
        assertFalse(tips.isShowing());

        // switch account: logged out, and the login page opens again
        LoginPage page = login();
        page.tap("dalvadex_btn_login");
        tips = AccountDialog.shown(game, TIPS);
        tips.tap("dalvadex_dialog_btn_change");
        assertEquals("[4,0,logout]", answers.all.toString());
        page = LoginPage.opened(game);

        // a guest may bind instead: it becomes the bound account and that login completes
        answers.all.clear();
        page.tap("dalvadex_tv_btn_other").tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        tips = AccountDialog.shown(game, TIPS);
        assertTrue(tips.shows("dalvadex_dialog_btn_band"));
        tips.tap("dalvadex_dialog_btn_band");
        LoginPage bind = LoginPage.opened(game).tap("dalvadex_btn_account_login");
        bind.type("dalvadex_edittext_name", "gus01").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,"));
        assertEquals(gus, accountId(answer));
    }
}
