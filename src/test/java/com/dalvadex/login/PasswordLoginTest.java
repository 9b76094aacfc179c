/*
 * Covers account-and-password login from start to a successful login by the registered name. It
 * starts with the empty and short input checks, which fail on the device without any request. It
 * then goes through registering, page recreation, a refused duplicate registration, and a wrong
 * password. A refused login shows its reason as a toast and keeps the page open.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvadex.login.ui.phone.AccountLoginFragment;
import com.dalvadex.login.ui.phone.RegisterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest extends AccountTest {

    @Test
    public void registerThenLogInByPassword() {
        LoginPage page = login().tap("dalvadex_btn_account_login").tap("dalvadex_login_atv");
        page.type("dalvadex_edittext_name", "").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        assertEquals("账号/手机号不能为空", ShadowToast.getTextOfLatestToast());
        page.type("dalvadex_edittext_name", "alice01").type("dalvadex_edittext_pwd", "12345").tap("dalvadex_btn_login");
        // The five-character password 12345 is below the six-character minimum.
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // Neither bad input reached the server, so both checks run on the device.
        assertTrue(server.log().stream().noneMatch(line -> line.contains("alice01")));

        register(page, "alice01", "secret1");
        // Android can make each page anew (a rotation): the account login page, then the register page
        assertTrue(page.activity.getFragmentManager().getFragments().stream().map(Sdk::madeAnew).anyMatch(f -> f instanceof AccountLoginFragment));
        page.tap("dalvadex_tv_btn_register");
        assertTrue(page.activity.getFragmentManager().getFragments().stream().map(Sdk::madeAnew).anyMatch(f -> f instanceof RegisterFragment));
        page.tap("dalvadex_register_atv")
                .type("dalvadex_edittext_name", "alice01").type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_register");
        // Waits for any toast other than the success text, which is the answer to reusing a taken
        // name.
        Sdk.waitFor("the name taken answer", () -> !"注册成功".equals(ShadowToast.getTextOfLatestToast()));

        page.tap("dalvadex_login_atv").type("dalvadex_edittext_name", "alice01").type("dalvadex_edittext_pwd", "wrong12")
                .tap("dalvadex_btn_login");
        String refused = answers.await(1);
        assertTrue(refused, refused.startsWith("1,1,"));
        // The answer is 1,1, followed by the reason; substring(4) drops those four characters, so
        // 1,1,wrong leaves wrong.
        assertEquals(refused.substring(4), ShadowToast.getTextOfLatestToast());
        // A refused login keeps the page open for another try.
        assertFalse(page.activity.isFinishing());

        // Cleared so the refusal above is not read as the answer to the next login.
        answers.all.clear();
        page.type("dalvadex_edittext_pwd", "secret1").tap("dalvadex_btn_login");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,") && answer.contains("\"account\":\"alice01\""));
    }
}
