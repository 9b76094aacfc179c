/*
 * Tests the taptap3 channel: login answers on code 1 with the account the platform server knows,
 * and a pay made after the server revokes that account's tokens is refused. The refusal is the
 * login-expired message on code 2.
 */
package com.dh.platform.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dh.DALVADEXHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PluginTest;

/** The taptap3 channel: TapTap sign-in, then the platform server's login and order. */
@RunWith(RobolectricTestRunner.class)
public class Taptap3Test extends PluginTest {

    @Override
    protected String channel() {
        return "taptap3";
    }

    @Test
    public void loginIsTheServersAccountAndARefusedOrderFails() {
        // Waits out the init answer (code 0) before logging in.
        answers.await(0);
        DALVADEXHelper.getInstance().getPlatform().login(game, answers);
        String login = answers.await(1);
        assertTrue(login, login.startsWith("1,0,"));
        // The account id is taken from the login answer and must exist on the server.
        String id = accountId(login);
        assertNotNull(server.account(id));

        server.revokeTokens(id);
        // Clears the answers collected so far before pay.
        answers.all.clear();
        DALVADEXHelper.getInstance().getPlatform().pay(game, PAY, answers);
        assertEquals("2,1,登录已失效，请重新登录", answers.await(2));
    }
}
