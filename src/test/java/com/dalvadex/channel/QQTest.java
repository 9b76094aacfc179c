/*
 * Logs in as a guest and links that guest to a QQ account from the bind page, which binds the
 * guest to the QQ account on the server. After logout, a QQ sign-in the user cancels fails the
 * login with "cancel". A sign-in that goes through logs in as the same account the link answered.
 */
package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DALVADEXHelper;
import com.tencent.qqsignin.QQSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;
import testsupport.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class QQTest extends AccountTest {

    @Test
    public void aGuestLinksQQThenLogsInWithIt() {
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        String guest = accountId(loginAnswer());

        DALVADEXHelper.getInstance().getPlatform().link(game, answers);
        LoginPage.opened(game).tap("dalvadex_btn_qq");
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,{"));
        // The server now records the guest as bound to the QQ account that the link answer names.
        assertEquals(accountId(linked), server.account(guest).get("boundTo").getAsString());
        logout();

        LoginPage page = login().tap("dalvadex_login_atv");
        // QQSignIn is told to report the user cancelling, which the SDK turns into a failed login
        // with payload "cancel".
        QQSignIn.setUserCancels(true);
        page.tap("dalvadex_btn_qq");
        assertEquals("1,1,cancel", loginAnswer());
        // Reset so the next tap signs in normally; leaving it set would make that login fail too.
        QQSignIn.setUserCancels(false);
        page.tap("dalvadex_btn_qq");
        assertEquals(accountId(linked), accountId(loginAnswer()));
    }
}
