package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalvadex.login.account.LoginManager;
import com.dh.framework.utils.DHSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoginPage;

/** Job 1 (link): a guest binds to a registered account by name and password. */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountTest extends AccountJobTest {

    @Test
    public void aGuestBindsToARegisteredAccountAndIsThenThatAccount() throws Exception {
        String bob = registerOnServer("bob01", "secret1");
        String guest = guestLogin();
        platform().queryLinkedInfo(game, answers);
        assertEquals("24,1,未绑定", answers.await(24));

        // the bind page: no guest login; "bind an existing account"
        answers.all.clear();
        platform().link(game, answers);
        LoginPage page = LoginPage.opened(game);
        assertFalse(page.shows("dalvadex_btn_guest_login"));
        assertEquals("绑定已有账号", ((TextView) page.view("dalvadex_btn_account_login")).getText().toString());
        page.tap("dalvadex_btn_account_login");
        assertEquals("绑    定", ((TextView) page.view("dalvadex_btn_login")).getText().toString());

        // a wrong password: (23, 1, the server's text); the page stays for another try
        page.type("dalvadex_edittext_name", "bob01").type("dalvadex_edittext_pwd", "wrong12").tap("dalvadex_btn_login");
        String refused = answers.await(23);
        assertTrue(refused, refused.startsWith("23,1,"));
        assertEquals(refused.substring(5), ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());

        answers.all.clear();
        page.type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,") && linked.contains("\"account\":\"bob01\""));
        assertEquals(bob, accountId(linked));
        assertTrue(page.activity.isFinishing());
        assertEquals("[" + linked + "]", answers.all.toString());

        // the guest is bound on the server and is now that account in the SDK; the platform kept the linked info
        assertEquals(bob, server.account(guest).get("boundTo").getAsString());
        assertEquals(bob, accountId(LoginManager.getLastLoginResult(game)));
        assertEquals(linked.substring(5), DHSPUtils.getInstance(game).getString("linkedInfo", ""));

        // what is linked: the guest
        answers.all.clear();
        platform().queryLinkedInfo(game, answers);
        String info = answers.await(24);
        assertTrue(info, info.startsWith("24,0,[") && info.contains("\"channel\":\"guest\"")
                && info.contains("\"accountid\":\"" + guest + "\""));

        // the next link is not blocked: it answers that a bound account cannot bind
        answers.all.clear();
        platform().link(game, answers);
        assertEquals("23,1,当前账号不是游客账号无法绑定", answers.await(23));

        // the device's guest now leads to the account: the account page opens with its name
        logout();
        page = login();
        if (page.shows("dalvadex_tv_btn_other")) {
            page.tap("dalvadex_tv_btn_other");
        }
        page.tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        assertEquals("bob01", ((TextView) page.view("dalvadex_edittext_name")).getText().toString());
        page.tap("dalvadex_login_atv").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        assertEquals(bob, accountId(loginAnswer()));
    }
}
