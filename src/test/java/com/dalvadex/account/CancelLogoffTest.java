/*
 * Puts an account under logoff review on the server and checks the confirmation dialog that a
 * password login then raises. "取消" fails the login and leaves the review in place. "继续" cancels
 * the review on the server and completes the login. "继续" while the server is stopped fails the
 * login with the network message. Each round starts with a fresh passwordLogin, because the dialog
 * is shown once per login attempt.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvadex.login.dialog.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountDialog;
import testsupport.Sdk;

/** Job 6: a login answered 11035 (account in logoff review) asks whether to go on. */
@RunWith(RobolectricTestRunner.class)
public class CancelLogoffTest extends AccountJobTest {

    @Test
    public void goingOnCancelsTheLogoff() throws Exception {
        String kim = registerOnServer("kim01", "secret1");
        // Until this is cleared, the server answers this account's logins in a way that makes the
        // SDK ask whether to go on.
        server.putUnderLogoffReview("kim01");

        // "取消": the login fails
        passwordLogin(login(), "kim01", "secret1");
        AccountDialog ask = AccountDialog.shown(game, "AlertDialog");
        assertEquals("注意", ask.text("dalvadex_dialog_title"));
        assertEquals("当前账号正处于注销审核期，进行登录将取消注销申请，是否继续登录", ask.text("dalvadex_dialog_health_game_content"));
        assertEquals("取消", ask.text("dalvadex_dialog_btn_1"));
        assertEquals("继续", ask.text("dalvadex_dialog_btn_2"));
        assertTrue("Android can make it anew (a rotation)", Sdk.madeAnew(ask.fragment) instanceof AlertDialog);
        ask.tap("dalvadex_dialog_btn_1");
        // Answers read as "callback,status,payload": status 1 is a failure, and the payload is the
        // text given to the game.
        assertEquals("1,1,取消登录", loginAnswer());
        // Declining leaves the server's review flag true, so the next login raises the same dialog
        // again.
        assertTrue(server.account("kim01").get("logoffReview").getAsBoolean());

        // "继续": the logoff is cancelled on the server and the login completes
        passwordLogin(login(), "kim01", "secret1");
        AccountDialog.shown(game, "AlertDialog").tap("dalvadex_dialog_btn_2");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,"));
        assertEquals(kim, accountId(answer));
        assertFalse(server.account("kim01").get("logoffReview").getAsBoolean());

        // "继续" when the server cannot be reached: the login fails
        logout();
        // The review is set again after the successful login cleared it, so this login asks once
        // more.
        server.putUnderLogoffReview("kim01");
        passwordLogin(login(), "kim01", "secret1");
        AccountDialog again = AccountDialog.shown(game, "AlertDialog");
        // The server is stopped after the dialog is up but before "继续", so only the request that
        // cancels the review fails, not the login that raised the dialog.
        server.stop();
        again.tap("dalvadex_dialog_btn_2");
        assertEquals("1,1,网络异常", loginAnswer());
    }
}
