/*
 * Covers closing the cashier dialog. After a platform-coin payment, the close gives a paid answer
 * with the order data. Before paying, it opens a notice: the second button returns to the cashier,
 * and the first gives up the order with a failed answer.
 */
package com.dalvadex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.PayTest;

@RunWith(RobolectricTestRunner.class)
public class CashierCloseTest extends PayTest {

    @Test
    public void closingAfterPayingWithPlatformCoinsAnswersPaid() throws Exception {
        openCashier();
        assertTrue(back("dhb"));
        // Paying with coins gives no pay answer until the cashier is closed.
        assertNull(answers.find(2));
        tap(cashier, "img_close");
        assertEquals("2,0," + jsonData(), answers.await(2));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void closingBeforePayingAsksToContinueOrGiveUp() throws Exception {
        openCashier();
        tap(cashier, "img_close");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != cashier && notice.isShowing());
        // Button 2 keeps the order: the notice closes, the cashier stays, and nothing is answered.
        tap(notice, "dalvadex_dialog_btn_2");
        assertFalse(notice.isShowing());
        assertTrue(cashier.isShowing());
        assertNull(answers.find(2));

        tap(cashier, "img_close");
        notice = ShadowDialog.getLatestDialog();
        tap(notice, "dalvadex_dialog_btn_1");
        assertEquals("2,1,give up order", answers.await(2));
        assertFalse(cashier.isShowing());
    }
}
