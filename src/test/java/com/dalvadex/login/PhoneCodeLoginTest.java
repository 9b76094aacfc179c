/*
 * Logs in by phone and SMS code. A wrong code gets a failed answer whose reason is shown as a
 * toast, and then the code read from the server logs in.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PhoneCodeLoginTest extends AccountTest {

    @Test
    public void phoneAndSmsCodeLogIn() {
        LoginPage page = login().tap("dalvadex_login_atv").type("dalvadex_edittext_phone", "13800000001")
                .tap("dalvadex_btn_get_code");
        Sdk.waitFor("the SMS code", () -> server.lastSmsCode("13800000001") != null);
        // Typing the code is enough to submit it; no button is tapped.
        page.type("dalvadex_chaptcha_et", "000000");
        String refused = answers.await(1);
        assertTrue(refused, refused.startsWith("1,1,"));
        // substring(4) strips the 1,1, prefix so only the reason is compared with the toast.
        assertEquals(refused.substring(4), ShadowToast.getTextOfLatestToast());

        answers.all.clear();
        page.type("dalvadex_chaptcha_et", server.lastSmsCode("13800000001"));
        assertTrue(loginAnswer().startsWith("1,0,"));
    }
}
