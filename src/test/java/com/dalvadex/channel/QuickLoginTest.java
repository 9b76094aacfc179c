/*
 * Drives the one-click phone login page from start to finish. It checks the masked SIM number and
 * the carrier label, and shows that login waits for the agreement box to be ticked. It then logs
 * in and matches the server's stored phone against the masked number, and finally covers switching
 * to another login way, closing the page, and a stopped server. Answers read as kind, status and
 * text: kind 1 is login, and status 0 means success while 1 means failure.
 */
package com.dalvadex.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dh.framework.DHFramework;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountTest;
import testsupport.LoginPage;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginTest extends AccountTest {

    /**
     * Replaces the base setup only to add the flag first, so super is called last.
     */
    @Before
    @Override
    public void startGameAndServer() throws Exception {
        // one-click login switched on before the SDK starts
        DHFramework.getInstance().getConf(RuntimeEnvironment.getApplication()).DATA.putBoolean("dh_channel_flashlogin", true);
        super.startGameAndServer();
    }

    @Test
    public void theOneClickPageLogsInTheSimsNumberOnceTheAgreementIsTicked() {
        LoginPage page = login();
        String number = page.<TextView>view("dalvadex_quick_phonenum").getText().toString();
        // The number is shown masked, such as 138****0001: a 1, two digits, four stars, then four
        // digits.
        assertTrue(number, number.matches("1\\d\\d\\*{4}\\d{4}"));
        assertTrue(Arrays.asList("中国移动", "中国联通", "中国电信")
                .contains(page.<TextView>view("dalvadex_quick_telecom").getText().toString()));

        page.tap("dalvadex_btn_login");
        // While the box is unticked, the tap only shows the agreement warning, and no login answer
        // is given.
        assertEquals(game.getString(game.getResources().getIdentifier("dalvadex_agreement_waring_str", "string",
                game.getPackageName())), ShadowToast.getTextOfLatestToast());
        assertNull(answers.find(1));

        page.tap("dalvadex_register_atv").tap("dalvadex_btn_login");
        String answer = loginAnswer();
        assertTrue(answer, answer.startsWith("1,0,{"));
        String phone = server.account(accountId(answer)).get("phone").getAsString();
        // Rebuilds the mask from the stored 11-digit phone, so 13800000001 gives 138, then ****,
        // then 0001.
        assertEquals(number, phone.substring(0, 3) + "****" + phone.substring(7));
        logout();

        page = login();
        // The change button leaves the one-click page for the phone number page.
        assertTrue(page.tap("dalvadex_tv_btn_change").shows("dalvadex_edittext_phone"));

        // the server cannot be reached: the one-click login fails
        page.tap("dalvadex_base_close");
        assertEquals("1,1,cancel", loginAnswer());
        page = login();
        server.stop();
        page.tap("dalvadex_register_atv").tap("dalvadex_btn_login");
        assertEquals("1,1,网络异常", loginAnswer());
    }
}
