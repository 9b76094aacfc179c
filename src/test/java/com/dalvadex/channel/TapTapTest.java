package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DALVADEXHelper;
import com.tapsdk.antiaddiction.AntiAddictionKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;
import testsupport.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class TapTapTest extends AccountTest {

    @Test
    public void aGuestLinksTapTapThenLogsInWithItAndTheAgeLimitReachesTheServer() {
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        String guest = accountId(loginAnswer());

        DALVADEXHelper.getInstance().getPlatform().link(game, answers);
        LoginPage.opened(game).tap("dalvadex_btn_taptap");
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,{"));
        assertEquals(accountId(linked), server.account(guest).get("boundTo").getAsString());
        logout();

        AntiAddictionKit.setUserAgeLimit(16);
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_taptap");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,{"));
        assertEquals(accountId(linked), accountId(answer));
        assertEquals("16", server.account(accountId(answer)).get("ageRange").getAsString());
        // the link is over: this login binds nothing
        assertTrue(server.log().stream().noneMatch(line -> line.contains("oauthbindaccount ->")));
    }
}
