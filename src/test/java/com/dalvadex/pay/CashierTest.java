/*
 * Opens the cashier on a test order and checks the page URL it loads. It then checks that a load
 * error is cleared by the reload button and that the server holds the order unpaid. Last, the
 * page's success and failure callbacks each answer the pay and close the cashier.
 */
package com.dalvadex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.PayTest;

@RunWith(RobolectricTestRunner.class)
public class CashierTest extends PayTest {

    @Test
    public void cashierOpensOnTheOrderAndItsCallbackAnswersThePay() throws Exception {
        openCashier();
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/pay/index.aspx?appId=10001&areaId=1&userId=10086&roleId=0&price=6.0&proId=gem60"));
        // The URL ends with an empty jsonData parameter.
        assertTrue(url, url.endsWith("&version=2.3.5&weixinid=wxdemo0000000001&qpayid=qqdemo0000000001&jsonData="));
        // the page fails to load; reload brings it back
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_CONNECTION_RESET", url);
        tap(cashier, "reload_btn");
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        JsonObject order = server.payments().orders().get(0);
        // The order is not paid yet, so ispay is 0.
        assertEquals("0", order.get("ispay").getAsString());
        assertTrue(jsonData().contains("\"orderid\":\"" + order.get("orderid").getAsString() + "\""));

        assertTrue(back("callbackgame"));
        assertEquals("2,0," + jsonData(), answers.await(2));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void payfailAnswersAFailedPay() throws Exception {
        openCashier();
        assertTrue(back("payfail"));
        assertEquals("2,1," + jsonData(), answers.await(2));
        assertFalse(cashier.isShowing());
    }
}
