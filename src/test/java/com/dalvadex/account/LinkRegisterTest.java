package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.LoginPage;

/** Job 1 (link): "注册并绑定", a guest registers a new account and binds to it; the result is a link result. */
@RunWith(RobolectricTestRunner.class)
public class LinkRegisterTest extends AccountJobTest {

    @Test
    public void registerAndBindAnswersTheLinkNotTheLogin() {
        // the guest's login has ended on the server: the link answers why, at once
        server.revokeTokens(guestLogin());
        platform().link(game, answers);
        assertEquals("23,1,登录已失效，请重新登录", answers.await(23));
        logout();
        String guest = guestLogin();

        answers.all.clear();
        platform().link(game, answers);
        LoginPage page = LoginPage.opened(game).tap("dalvadex_btn_account_login");
        assertEquals("注册并绑定", ((TextView) page.view("dalvadex_tv_btn_register")).getText().toString());
        page.tap("dalvadex_tv_btn_register").tap("dalvadex_register_atv")
                .type("dalvadex_edittext_name", "carol01").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_register");

        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,") && linked.contains("\"account\":\"carol01\""));
        String carol = server.account("carol01").get("accountid").getAsString();
        assertEquals(carol, accountId(linked));
        assertEquals(carol, server.account(guest).get("boundTo").getAsString());
        assertTrue(page.activity.isFinishing());
        // the login listener heard nothing: the only answer is the link's
        assertEquals("[" + linked + "]", answers.all.toString());

        answers.all.clear();
        platform().queryLinkedInfo(game, answers);
        String info = answers.await(24);
        assertTrue(info, info.startsWith("24,0,") && info.contains("\"accountid\":\"" + guest + "\""));
    }
}
