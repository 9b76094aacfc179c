package com.dalvadex.pay.flow;

/**
 * The answer of the qq union plug-in (QQ wallet) to a pay the cashier handed it (mod=qpay):
 * handled as WeChat's is.
 */
public class QqPayCallback extends WechatPayCallback {

    public QqPayCallback(DialogPay dialogPay) {
        super(dialogPay);
    }
}
