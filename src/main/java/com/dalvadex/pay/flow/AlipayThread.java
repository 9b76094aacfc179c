package com.dalvadex.pay.flow;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dh.logsdk.log.Log;

import java.util.Map;

/**
 * Pays an order with Alipay (mod=alipay). Alipay's PayTask blocks until the payer is done, so it
 * runs on its own thread; the result goes back to the cashier on the UI thread: resultStatus 9000
 * finishes the order like the page's callbackgame, any other status fails it with that status as
 * the error code.
 */
public class AlipayThread extends Thread {

    private static final String STATUS_PAID = "9000";

    private final DialogPay dialogPay;
    private final String orderInfo;

    public AlipayThread(DialogPay dialogPay, String orderInfo) {
        super("AlipayThread");
        this.dialogPay = dialogPay;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        final Activity activity = dialogPay.mActivity;
        Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
        Log.d("alipay result: " + result);
        final String status = result.get("resultStatus");
        final String memo = result.get("memo");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (STATUS_PAID.equals(status)) {
                    dialogPay.onPayCallback();
                } else {
                    dialogPay.onPayFailed(errorCode(status), "alipay failed, resultStatus:" + status + ", " + memo);
                }
            }
        });
    }

    private static int errorCode(String status) {
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
