package com.dalvadex.login;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AccountTest {

    @Test
    public void smsCodeSetsANewPassword() {
        LoginPage page = register(login().tap("dalvadex_btn_account_login"), "bob0001", "oldpass1");
        server.setPhone("bob0001", "13900000002");

        page.type("dalvadex_edittext_name", "bob0001").tap("dalvadex_tv_btn_forget_pwd")
                .type("dalvadex_edittext_name", "bob0001").tap("dalvadex_btn_next");
        Sdk.waitFor("the SMS code", () -> server.lastSmsCode("13900000002") != null);
        page.type("dalvadex_chaptcha_et", server.lastSmsCode("13900000002"));
        page.type("dalvadex_edittext_pwd", "newpass2").tap("dalvadex_btn_next");

        page.tap("dalvadex_login_atv").type("dalvadex_edittext_name", "bob0001").type("dalvadex_edittext_pwd", "oldpass1")
                .tap("dalvadex_btn_login");
        assertTrue(answers.await(1).startsWith("1,1,"));
        answers.all.clear();
        page.type("dalvadex_edittext_pwd", "newpass2").tap("dalvadex_btn_login");
        assertTrue(loginAnswer().contains("\"account\":\"bob0001\""));
    }
}
