/*
 * Resets a registered account's password by SMS code. The test gives the account a phone on the
 * server, asks for a reset, and reads the sent code back from the server. It makes the first reset
 * attempt fail by pointing the register host at a local port that cannot be reached. After the
 * host is restored and the step is retried, the old password is refused and the new one logs in.
 */
package com.dalvadex.login;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dh.framework.DHFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountTest;
import testsupport.LoginPage;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AccountTest {

    @Test
    public void smsCodeSetsANewPassword() {
        LoginPage page = register(login().tap("dalvadex_btn_account_login"), "bob0001", "oldpass1");
        // The reset flow needs a phone on the account, so one is set directly on the server.
        server.setPhone("bob0001", "13900000002");

        page.type("dalvadex_edittext_name", "bob0001").tap("dalvadex_tv_btn_forget_pwd")
                .type("dalvadex_edittext_name", "bob0001").tap("dalvadex_btn_next");
        Sdk.waitFor("the SMS code", () -> server.lastSmsCode("13900000002") != null);
        page.type("dalvadex_chaptcha_et", server.lastSmsCode("13900000002"));
        // the reset cannot reach the server: the user is told, and tries again
        Bundle settings = DHFramework.getInstance().getConf(game).DATA;
        String host = settings.getString("registerHost");
        // Port 9 on the local host serves as an address the request cannot reach.
        settings.putString("registerHost", "http://127.0.0.1:9");
        page.type("dalvadex_edittext_pwd", "newpass2").tap("dalvadex_btn_next");
        Sdk.waitFor("the failure", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // The original host goes back before the retry, which reuses the code and password already
        // typed.
        settings.putString("registerHost", host);
        page.tap("dalvadex_btn_next");

        page.tap("dalvadex_login_atv").type("dalvadex_edittext_name", "bob0001").type("dalvadex_edittext_pwd", "oldpass1")
                .tap("dalvadex_btn_login");
        assertTrue(answers.await(1).startsWith("1,1,"));
        // Cleared so the refusal read above is not taken as the next login answer.
        answers.all.clear();
        page.type("dalvadex_edittext_pwd", "newpass2").tap("dalvadex_btn_login");
        assertTrue(loginAnswer().contains("\"account\":\"bob0001\""));
    }
}
