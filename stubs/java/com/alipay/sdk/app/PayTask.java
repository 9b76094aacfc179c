/*
 * Stand-in for Alipay's app-pay SDK (com.alipay.sdk.app.PayTask; not served by a package
 * registry), written for this project from its caller, com.dalvadex.pay.flow.AlipayThread. It holds
 * no key and reaches no Alipay: every order is answered unpaid (resultStatus "4000"). Only code in
 * a test can make it answer paid, with answerNextPaid().
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean nextPaid;
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string; blocks like the real SDK and answers resultStatus, memo and
     * result.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
        }
        result.put("result", "");
        return result;
    }

    /** For tests: the next order is answered paid (resultStatus "9000"). */
    public static void answerNextPaid() {
        synchronized (PayTask.class) {
            nextPaid = true;
        }
    }

    /** For tests: the order string of the last pay, or null. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }
}
