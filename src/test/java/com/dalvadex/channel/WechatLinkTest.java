/*
 * Links WeChat to a guest account through the kind-23 link flow, using an auth answer for the user
 * id wx-user-2, and checks that the server binds the guest to the linked account. A later WeChat
 * login with the same id then returns that account, and the server log shows no further bind.
 */
package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ThirdPartySignIn.auth;
import static testsupport.ThirdPartySignIn.weChatAnswers;

import com.dh.DALVADEXHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.ThirdPartySignIn;

@RunWith(RobolectricTestRunner.class)
public class WechatLinkTest extends AccountTest {

    @Test
    public void aGuestLinksWeChatAndALaterWeChatLoginIsThatAccountWithoutBindingAgain() throws Exception {
        ThirdPartySignIn.installWeChat();
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        String guest = accountId(loginAnswer());

        DALVADEXHelper.getInstance().getPlatform().link(game, answers);
        LoginPage.opened(game).tap("dalvadex_btn_wechat");
        // The auth answer carries success and the id wx-user-2; the later login sends the same id,
        // which is what ties it to the linked account.
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wx-user-2"));
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,{"));
        assertEquals(accountId(linked), server.account(guest).get("boundTo").getAsString());
        logout();

        login().tap("dalvadex_login_atv").tap("dalvadex_btn_wechat");
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wx-user-2"));
        assertEquals(accountId(linked), accountId(loginAnswer()));
        // the link is over: this login binds nothing
        assertTrue(server.log().stream().noneMatch(line -> line.contains("oauthbindaccount ->")));
    }
}
