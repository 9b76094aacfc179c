package com.dalvadex.pay.flow;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * The answer of the wechat union plug-in to a pay the cashier handed it (mod=weixinpay): paid
 * finishes the order like the page's callbackgame, anything else fails it. Runs on the UI thread,
 * since the cashier closes.
 */
public class WechatPayCallback implements IDHSDKCallback {

    private final DialogPay dialogPay;

    public WechatPayCallback(DialogPay dialogPay) {
        this.dialogPay = dialogPay;
    }

    @Override
    public void onDALVADEXResult(int requestCode, final int resultCode, final String data) {
        Log.d("pay result: " + requestCode + ", " + resultCode + ", " + data);
        // 只处理支付结果
        if (requestCode != 2) {
            return;
        }
        dialogPay.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultCode == 0) {
                    dialogPay.onPayCallback();
                } else {
                    dialogPay.onPayFailed(resultCode, data);
                }
            }
        });
    }
}
