/*
 * Checks that bad or blocked pay calls are refused with exactly one failed pay answer, no dialog
 * and no server order. A refusal must not stop a later valid pay from opening the cashier. A
 * second pay while the cashier is open is dropped without an answer.
 */
package com.dalvadex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dh.framework.DHFramework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.PayTest;

@RunWith(RobolectricTestRunner.class)
public class PayRefusedTest extends PayTest {

    @Test
    public void badOrdersAreRefusedOnceWithoutBlockingTheNextPay() throws Exception {
        String order = order("10086", "6");
        // A null or unparsable order gives payInfo is null; an order that parses but has a bad
        // field gives fail to get pay info.
        assertEquals("2,1,payInfo is null", refused(null));
        assertEquals("2,1,payInfo is null", refused("{not json"));
        // A price of 0 and an empty user id are each refused.
        assertEquals("2,1,fail to get pay info", refused(order("10086", "0")));
        assertEquals("2,1,fail to get pay info", refused(order("", "6")));
        // China's checks: area, role and currency
        assertEquals("2,1,fail to get pay info", refused(order.replace("\"areaId\":\"1\"", "\"areaId\":\"0\"")));
        assertEquals("2,1,fail to get pay info", refused(order.replace("\"roleId\":\"0\"", "\"roleId\":\"\"")));
        assertEquals("2,1,fail to get pay info", refused(order.replace("\"currency\":\"CNY\"", "\"currency\":\"\"")));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.payments().orders().isEmpty());

        openCashier();
        // The earlier refusals left nothing behind, so this is the first and only order.
        assertEquals(1, server.payments().orders().size());
    }

    @Test
    public void closedPaySystemRefuses() {
        DHFramework.getInstance().getConf(game).DATA.putBoolean("openPay", false);
        pay(order("10086", "6"));
        assertEquals("2,1,充值系统已关闭", answers.await(2));
        assertNull(ShadowDialog.getLatestDialog());
        // Puts the pay setting back to open.
        DHFramework.getInstance().getConf(game).DATA.putBoolean("openPay", true);
    }

    @Test
    public void aSecondPayWhileTheCashierIsOpenIsDropped() throws Exception {
        openCashier();
        pay(order("10087", "12"));
        // The cashier is still the latest dialog, so the second pay opened nothing.
        assertSame(cashier, ShadowDialog.getLatestDialog());
        assertNull(answers.find(2));

        back("payfail");
        // The first order is still live and answers its own failure.
        assertEquals("2,1," + jsonData(), answers.await(2));
    }

    /** The one answer a refused pay gets. */
    private String refused(String json) {
        // Cleared so the single answer counted below belongs to this pay call alone.
        answers.all.clear();
        pay(json);
        // Exactly one answer is allowed; a second would mean the refusal was reported twice.
        assertEquals(1, answers.all.size());
        return answers.all.get(0);
    }
}
