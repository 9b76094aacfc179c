/*
 * Logs in as a guest, opens the bind page through link, and asks the server for an SMS code for a
 * phone number. The server logs the request as a link request. A code that differs from the sent
 * one gives answer 23 with status 1 and a toast, and the page stays open. The real code gives
 * answer 23 with status 0 for the phone account, and the guest is then bound to it. The linked
 * info afterwards lists the guest.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoginPage;
import testsupport.Sdk;

/** Job 1 (link): a guest binds to a phone by SMS code (type "link"). */
@RunWith(RobolectricTestRunner.class)
public class LinkPhoneTest extends AccountJobTest {

    @Test
    public void aGuestBindsToAPhoneByItsCode() {
        String guest = guestLogin();

        answers.all.clear();
        platform().link(game, answers);
        LoginPage page = LoginPage.opened(game);
        page.type("dalvadex_edittext_phone", "13800138000").tap("dalvadex_btn_get_code");
        // Sending the code is asynchronous, so the test polls until the server has recorded a code
        // for this number.
        Sdk.waitFor("the SMS code", () -> server.lastSmsCode("13800138000") != null);
        assertTrue(server.log().stream().anyMatch(line -> line.contains("13800138000 (link)")));
        String code = server.lastSmsCode("13800138000");

        // a wrong code: (23, 1, the server's text); the page stays
        page.type("dalvadex_chaptcha_et", code.equals("000000") ? "111111" : "000000");
        String refused = answers.await(23);
        assertEquals("23,1,验证码错误或已过期", refused);
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(page.activity.isFinishing());

        answers.all.clear();
        page.type("dalvadex_chaptcha_et", code);
        String linked = answers.await(23);
        assertTrue(linked, linked.startsWith("23,0,") && linked.contains("\"account\":\"13800138000\""));
        // The server has created an account named after the phone number, and its id is what the
        // link answered.
        String phone = server.account("13800138000").get("accountid").getAsString();
        assertEquals(phone, accountId(linked));
        assertEquals(phone, server.account(guest).get("boundTo").getAsString());
        assertTrue(page.activity.isFinishing());

        answers.all.clear();
        platform().queryLinkedInfo(game, answers);
        String info = answers.await(24);
        assertTrue(info, info.startsWith("24,0,") && info.contains("\"accountid\":\"" + guest + "\""));
    }
}
