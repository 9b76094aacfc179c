package com.dalvadex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvadex.login.dialog.IdcardDialog;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.AccountDialog;
import testsupport.Sdk;

/** Job 2 (real name at login): a forced real-name demand opens IdcardDialog before the login completes. */
@RunWith(RobolectricTestRunner.class)
public class RealNameLoginTest extends AccountJobTest {

    @Test
    public void aLoginWithoutRealNameCompletesOnceTheIdIsRecorded() throws Exception {
        String dave = registerOnServer("dave01", "secret1");
        server.setIndulge(null, "realNameAuthLevel", 2);

        passwordLogin(login(), "dave01", "secret1");
        AccountDialog idcard = AccountDialog.shown(game, "idcard");
        assertTrue("Android can make it anew (a rotation)", Sdk.madeAnew(idcard.fragment) instanceof IdcardDialog);
        assertEquals("请进行实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(answers.find(1));

        // a malformed id (month 13) is refused in the dialog; nothing reaches the server
        idcard.type("dalvadex_edittext_name", "张三").type("dalvadex_edittext_idcard", "110101199013011234").tap("dalvadex_btn_commit");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertTrue(idcard.isShowing());

        // an id under 18: the notice comes first; backing out of it sends nothing
        idcard.type("dalvadex_edittext_idcard", idCard(LocalDate.now().minusYears(12))).tap("dalvadex_btn_commit");
        AccountDialog notice = AccountDialog.shown(game, "notice");
        notice.tap("dalvadex_dialog_btn_2");
        assertFalse(notice.isShowing());
        assertTrue(idcard.isShowing());
        JsonObject record = server.account("dave01");
        assertTrue(record.get("realName").isJsonNull());
        assertNull(answers.find(1));

        // an adult's id: recorded by the server, then the login completes
        String card = idCard(LocalDate.of(1990, 3, 7));
        idcard.type("dalvadex_edittext_idcard", card).tap("dalvadex_btn_commit");
        String answer = answers.await(1);
        assertTrue(answer, answer.startsWith("1,0,"));
        assertEquals(dave, accountId(answer));
        assertTrue(answer, answer.contains("\"isRealNameAuth\":1") && answer.contains("\"isAdult\":1"));
        Sdk.waitFor("the dialog to close", () -> !idcard.isShowing());
        record = server.account("dave01");
        assertEquals("张三", record.get("realName").getAsString());
        assertEquals(card, record.get("idCard").getAsString());

        // the platform's check agrees
        answers.all.clear();
        platform().checkRealName(game, answers);
        assertEquals("31,0,{\"isRealNameAuth\":1,\"isAdult\":1}", answers.await(31));

        // another account's id is recorded, but its token ends before the SDK checks the real name
        // again: the server refuses that check, and the login still ends
        String erin = registerOnServer("erin01", "secret1");
        logout();
        passwordLogin(login(), "erin01", "secret1");
        AccountDialog second = AccountDialog.shown(game, "idcard");
        second.type("dalvadex_edittext_name", "李四").type("dalvadex_edittext_idcard", card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        second.view("dalvadex_btn_commit").performClick();
        for (int i = 0; i < 1000 && server.account("erin01").get("realName").isJsonNull(); i++) {
            Thread.sleep(10);
        }
        server.revokeTokens("erin01");
        answer = answers.await(1);
        assertTrue(answer, answer.startsWith("1,0,"));
        assertEquals(erin, accountId(answer));
    }
}
