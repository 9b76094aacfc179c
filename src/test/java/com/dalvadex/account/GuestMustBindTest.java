/*
 * Sets every account to demand a real name at login, then logs in as a guest and checks the forced
 * dialog that offers only to switch account or to bind. Switching gives the game a single logout
 * answer and reopens the login page. Binding opens the bind page, where logging in as ivy01
 * completes the login as ivy01. The server then records the guest as bound to ivy01. ivy01 is
 * marked real-named and adult first, so its own login passes the demand that stopped the guest.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvadex.login.dialog.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountDialog;
import testsupport.LoginPage;
import testsupport.Sdk;

/** Job 4: a guest whose login demands a real name must switch account or bind. */
@RunWith(RobolectricTestRunner.class)
public class GuestMustBindTest extends AccountJobTest {

    @Test
    public void aGuestSwitchesOrBinds() throws Exception {
        // A null account applies the setting to every account, including the guest this test
        // creates.
        server.setIndulge(null, "realNameAuthLevel", 2);
        String ivy = registerOnServer("ivy01", "secret1");
        server.setIndulge("ivy01", "isRealNameAuth", 1);
        server.setIndulge("ivy01", "isAdult", 1);

        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        AccountDialog choice = AccountDialog.shown(game, "doguest");
        assertEquals("提示", choice.text("dalvadex_dialog_title"));
        assertEquals("当前账号是游客账号 , 请绑定账号或者切换已实名账号", choice.text("dalvadex_dialog_health_game_content"));
        assertEquals("切换账号", choice.text("dalvadex_dialog_btn_1"));
        assertEquals("绑定账号", choice.text("dalvadex_dialog_btn_2"));
        assertFalse(choice.shows("dalvadex_iv_close")); // forced: no way past it
        assertTrue("Android can make it anew (a rotation)", Sdk.madeAnew(choice.fragment) instanceof Dialog);
        // While the choice is showing, the login listener has heard nothing.
        assertNull(answers.find(1));

        // switch account: logged out, the login page again
        choice.tap("dalvadex_dialog_btn_1");
        // The switch produces only the logout answer, with no login failure before it.
        assertEquals("[4,0,logout]", answers.all.toString());
        LoginPage page = LoginPage.opened(game);

        // bind: the bind page opens; once bound, the login completes as the (named) account
        answers.all.clear();
        page.tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        AccountDialog.shown(game, "doguest").tap("dalvadex_dialog_btn_2");
        LoginPage bind = LoginPage.opened(game);
        // The bind page hides guest login, which tells it apart from the plain login page.
        assertFalse(bind.shows("dalvadex_btn_guest_login"));
        bind.tap("dalvadex_btn_account_login")
                .type("dalvadex_edittext_name", "ivy01").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,") && answer.contains("\"account\":\"ivy01\""));
        assertEquals(ivy, accountId(answer));
        // The guest's account id is taken from the first entry of ivy01's bindChannel list, then
        // that guest's record must point back to ivy01.
        String guest = server.account("ivy01").get("bindChannel").getAsJsonArray().get(0).getAsJsonObject()
                .get("accountid").getAsString();
        assertEquals(ivy, server.account(guest).get("boundTo").getAsString());
    }
}
