/*
 * Drives a password login for an account that the server marks as needing an activation code, then
 * works the activation dialog. A wrong code leaves the dialog open, shows the server's refusal,
 * and produces no login answer. The right code, typed in lower case, completes the login and
 * clears the code on the server. The server, game, answers and login helpers are inherited from
 * AccountJobTest.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvadex.login.dialog.ActivationCodeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountDialog;
import testsupport.Sdk;

/** Job 5: a login answered 11004 asks for the activation code. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AccountJobTest {

    @Test
    public void theRightCodeCompletesTheLogin() throws Exception {
        String jay = registerOnServer("jay01", "secret1");
        // The server now answers this account's login with the activation demand rather than
        // completing it.
        server.requireActivation("jay01", "ACT2024");

        passwordLogin(login(), "jay01", "secret1");
        AccountDialog dialog = AccountDialog.shown(game, "activationCode");
        assertTrue(dialog.text("dalvadex_textview_activation").contains("jay01"));
        // Checks that the dialog can be rebuilt from its fragment, as after a rotation, and is
        // still an ActivationCodeDialog.
        assertTrue("Android can make it anew (a rotation)", Sdk.madeAnew(dialog.fragment) instanceof ActivationCodeDialog);

        // a wrong code: the server's message, the dialog stays, the game hears nothing yet
        dialog.type("dalvadex_edittext_activation", "WRONG1").tap("dalvadex_btn_activation");
        Sdk.waitFor("the refusal", () -> "激活码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // No answer with first field 1 means the game's login listener has not been called.
        assertNull(answers.find(1));

        // The server stored "ACT2024", so this lower-case code being accepted shows the comparison
        // ignores case.
        dialog.type("dalvadex_edittext_activation", "act2024").tap("dalvadex_btn_activation");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,"));
        assertEquals(jay, accountId(answer));
        // A null activationCode on the server shows the code was used up by this login.
        assertTrue(server.account("jay01").get("activationCode").isJsonNull());
        Sdk.waitFor("the dialog to close", () -> !dialog.isShowing());
    }
}
