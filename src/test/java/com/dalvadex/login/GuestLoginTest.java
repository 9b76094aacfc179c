/*
 * Checks that init answers exactly once, and that a second guest login on the same device returns
 * the first guest's account.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest extends AccountTest {

    @Test
    public void initAnswersOnceAndAGuestKeepsItsAccount() {
        // Before any other call, the only answer is the single init success.
        assertEquals("[0,0,init ok]", answers.all.toString());

        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        String first = loginAnswer();
        assertTrue(first, first.startsWith("1,0,") && first.contains("\"logintype\":\"LoginType_Quick_Visitor\""));
        logout();

        login().tap("dalvadex_login_atv").tap("dalvadex_btn_guest_login");
        assertEquals(accountId(first), accountId(loginAnswer()));
    }
}
