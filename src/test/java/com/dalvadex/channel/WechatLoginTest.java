/*
 * Walks a WeChat login through three auth answers on one page. A user cancel and an auth denial
 * each give a failed login answer with their own text. A success creates an account whose stored
 * third-party id is the one WeChat sent. A pay answer sent first must be ignored.
 */
package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ThirdPartySignIn.auth;
import static testsupport.ThirdPartySignIn.weChatAnswers;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.ThirdPartySignIn;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest extends AccountTest {

    @Test
    public void aWeChatUserLogsInAfterACancelAndADenial() throws Exception {
        ThirdPartySignIn.installWeChat();
        LoginPage page = login().tap("dalvadex_login_atv").tap("dalvadex_btn_wechat");
        // a pay answer arriving here changes nothing and leaves no loading dialog
        weChatAnswers(new PayResp());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        weChatAnswers(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("1,1,cancel", loginAnswer());

        // The same page is tapped again for each new try.
        page.tap("dalvadex_btn_wechat");
        weChatAnswers(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals("1,1,auth denied", loginAnswer());

        page.tap("dalvadex_btn_wechat");
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "wx-user-1"));
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,{"));
        // The server keeps the WeChat user id as the account's thirdPartyId.
        assertEquals("wx-user-1", server.account(accountId(answer)).get("thirdPartyId").getAsString());
    }
}
