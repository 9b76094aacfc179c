/*
 * Calls checkRealName and realNameAuth on the platform and checks answers 31 and 22 as the account
 * moves from unrecorded to recorded. Before any login, the check fails with a not-logged-in
 * message. After a login it succeeds with both flags 0. Submitting a 15-year-old's id sends
 * nothing until the minors' notice is confirmed. After that, answer 22 and later checks report
 * isRealNameAuth 1 and isAdult 0, and the server stores the age. A second realNameAuth answers at
 * once without the form.
 */
package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AccountDialog;

/** Job 2 (real name through DHPlatform): checkRealName answers 31, realNameAuth answers 22, with isRealNameAuth and isAdult. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest extends AccountJobTest {

    @Test
    public void theGameChecksAndTakesTheRealName() throws Exception {
        platform().checkRealName(game, answers);
        // Without a login the status is 1, with both flags 0 and a msg field.
        assertEquals("31,1,{\"isRealNameAuth\":0,\"isAdult\":0,\"msg\":\"未登录\"}", answers.await(31));

        String erin = registerOnServer("erin01", "secret1");
        passwordLogin(login(), "erin01", "secret1");
        assertEquals(erin, accountId(loginAnswer()));

        platform().checkRealName(game, answers);
        assertEquals("31,0,{\"isRealNameAuth\":0,\"isAdult\":0}", answers.await(31));

        // the form; a minor confirms the notice and is recorded
        answers.all.clear();
        platform().realNameAuth(game, answers);
        AccountDialog idcard = AccountDialog.shown(game, "idcard");
        // idCard builds an id number whose birth date is fifteen years before today, so the server
        // should compute age 15.
        idcard.type("dalvadex_edittext_name", "李四").type("dalvadex_edittext_idcard", idCard(LocalDate.now().minusYears(15)))
                .tap("dalvadex_btn_commit");
        // The commit alone does not answer the game; the minors' notice must be confirmed first.
        assertNull(answers.find(22));
        AccountDialog.shown(game, "notice").tap("dalvadex_dialog_btn_1");
        assertEquals("22,0,{\"isRealNameAuth\":1,\"isAdult\":0}", answers.await(22));
        assertEquals(15, server.account("erin01").get("indulge").getAsJsonObject().get("age").getAsInt());

        answers.all.clear();
        platform().checkRealName(game, answers);
        assertEquals("31,0,{\"isRealNameAuth\":1,\"isAdult\":0}", answers.await(31));

        // recorded already: no form, the answer straight away
        answers.all.clear();
        // With the name already recorded, realNameAuth answers 22 straight away; no idcard dialog
        // is found afterwards.
        platform().realNameAuth(game, answers);
        assertEquals("22,0,{\"isRealNameAuth\":1,\"isAdult\":0}", answers.await(22));
        assertTrue(AccountDialog.find(game, "idcard") == null);
    }
}
