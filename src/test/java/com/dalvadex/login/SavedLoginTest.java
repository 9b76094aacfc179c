/*
 * Checks that after a guest login, a plain platform login uses the saved session, shows the
 * welcome banner, and returns the same account. Once the server revokes that account's tokens, the
 * same call fails and the login page is opened again.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dh.DALVADEXHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AccountTest;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest extends AccountTest {

    @Test
    public void savedTokenLogsInUntilTheServerRefusesIt() {
        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        String first = loginAnswer();

        DALVADEXHelper.getInstance().getPlatform().login(game, answers);
        Sdk.waitFor("the welcome banner", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(accountId(first), accountId(loginAnswer()));

        server.revokeTokens(accountId(first));
        DALVADEXHelper.getInstance().getPlatform().login(game, answers);
        // The revoked token gives a failed login answer instead of the saved account.
        assertTrue(loginAnswer().startsWith("1,1,"));
        login();
    }
}
