/*
 * Pays test orders through the wallet choices on the cashier page: WeChat, QQ and Alipay. The
 * WeChat path checks the pay request sent to WeChat, then delivers a PayResp back through the
 * app's pay entry activity. The QQ and Alipay paths check what their APIs received, and the
 * answers for failed and paid results. Each openCashier call adds a new server order, so orders
 * are found by their index in the order list.
 */
package com.dalvadex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.renberex.shandw.ddms.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.PayTest;
import testsupport.Sdk;
import testsupport.ThirdPartySignIn;

@RunWith(RobolectricTestRunner.class)
public class PaymentAppsTest extends PayTest {

    @Test
    public void weChatPaysTheOrderAndItsPayRespAnswersPaid() throws Exception {
        ThirdPartySignIn.installWeChat();
        openCashier();
        String orderId = server.payments().orders().get(0).get("orderid").getAsString();
        assertTrue(back("weixinpay"));
        // Choosing WeChat starts WeChat's activity with a prepay id of wx plus the order id, and
        // the cashier stays open while it waits.
        Intent payReq = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", payReq.getComponent().getPackageName());
        assertEquals("wx" + orderId, payReq.getStringExtra("_wxapi_payreq_prepayid"));
        assertTrue(cashier.isShowing());

        // Success with the matching prepay id answers paid and closes the cashier.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wx" + orderId);
        assertEquals("2,0," + jsonData(), answers.await(2));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void unpaidAnswersAFailedPay() throws Exception {
        ThirdPartySignIn.installWeChat();
        openCashier();
        back("weixinpay");
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "wx0");
        // A user cancel gives a failed pay with its own cancel text.
        assertEquals("2,1,wechat pay cancel", answers.await(2));

        answers.all.clear();
        openCashier();
        // This is the second cashier of the test, so its order sits at index 1, and QQ receives
        // that id as its serial number.
        String orderId = server.payments().orders().get(1).get("orderid").getAsString();
        back("qpay");
        assertEquals(orderId, OpenApiFactory.lastPayApi().serialNumber);
        // Without answerNextPaid, the QQ pay reports retCode -1 as a failure.
        assertTrue(answers.await(2).startsWith("2,1,qq pay failed, retCode:-1"));

        answers.all.clear();
        openCashier();
        back("alipay");
        assertTrue(answers.await(2).startsWith("2,1,alipay failed, resultStatus:4000"));
        // The third order, at index 2, leads the Alipay order info as out_trade_no.
        assertTrue(PayTask.lastOrderInfo().startsWith("out_trade_no=" + server.payments().orders().get(2).get("orderid").getAsString()));
        assertFalse(cashier.isShowing());
    }

    @Test
    public void paidWalletsAnswerPaid() throws Exception {
        openCashier();
        // Set before the tap so the next QQ pay reports paid.
        OpenApiFactory.answerNextPaid();
        back("qpay");
        assertEquals("2,0," + jsonData(), answers.await(2));

        answers.all.clear();
        openCashier();
        PayTask.answerNextPaid();
        back("alipay");
        assertEquals("2,0," + jsonData(), answers.await(2));
    }

    /** WeChat sends its PayResp to the app's WXPayEntryActivity. */
    private void weChatAnswers(int errCode, String prepayId) {
        // Builds the PayResp with the given result and prepay id.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        // Addresses the message to this app's WXPayEntryActivity with the send-response content
        // and a token key; the bundle carries the serialized PayResp.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // A context that reports WeChat's package name, so the message looks as if WeChat sent it.
        Context weChat = new ContextWrapper(game) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // Sending only queues the activity start; building and setting up the activity from that
        // intent makes it handle the response.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        // Waits until a kind-2 pay answer arrives.
        Sdk.waitFor("the pay answer", () -> answers.find(2) != null);
    }
}
