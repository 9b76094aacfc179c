/*
 * Follows a guest account through linking TapTap and a later TapTap login. The link flow answers
 * with kind 23 three times: a cancel, then a service error, then a success that the server records
 * as the guest's binding. The later login returns the linked account and carries the age limit set
 * on the anti-addiction kit to the server.
 */
package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DALVADEXHelper;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.taptap.sdk.TapLoginHelper;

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
        LoginPage page = LoginPage.opened(game);
        // the user cancels, then TapTap fails: the game is told each time, and may try again
        TapLoginHelper.setUserCancels(true);
        page.tap("dalvadex_btn_taptap");
        // Reset straight after the tap, so only that one attempt is cancelled.
        TapLoginHelper.setUserCancels(false);
        assertEquals("23,1,cancel", answers.await(23));
        // Cleared so the next await reads the new kind-23 answer and not this one.
        answers.all.clear();
        TapLoginHelper.setServiceError("busy");
        page.tap("dalvadex_btn_taptap");
        TapLoginHelper.setServiceError(null);
        assertEquals("23,1,TapTap authorization failed. cause: busy", answers.await(23));
        answers.all.clear();
        page.tap("dalvadex_btn_taptap");
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,{"));
        // The server marks the guest account as bound to the linked account.
        assertEquals(accountId(linked), server.account(guest).get("boundTo").getAsString());
        logout();

        AntiAddictionKit.setUserAgeLimit(16);
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_taptap");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,{"));
        assertEquals(accountId(linked), accountId(answer));
        // The age limit set before this login is stored as the account's age range.
        assertEquals("16", server.account(accountId(answer)).get("ageRange").getAsString());
        // the link is over: this login binds nothing
        assertTrue(server.log().stream().noneMatch(line -> line.contains("oauthbindaccount ->")));
    }
}
