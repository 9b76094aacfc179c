/*
 * Runs a payment flow inside a full-screen web dialog and turns navigations in that page into
 * results for the caller's PayListening. create builds the dialog, and startPayUrl or
 * payWithParams loads and shows it. The page then steers the flow by navigating to the configured
 * pay-callback URL. Its mod parameter either picks an outcome or hands a decoded payload to a
 * platform payment SDK. The last jsonData seen there is kept, appended to later loads and returned
 * in every result. Closing the dialog passes through onCheck, and most final outcomes end in
 * release, which destroys the dialog.
 */
package com.dalvadex.pay.flow;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.login.account.LoginManager.LoginResultCallback;
import com.dalvadex.pay.helper.UrlParser;
import com.dalvadex.pay.entities.PayCallBackInfo;
import com.dalvadex.pay.entities.PayCallBackType;
import com.dalvadex.pay.listening.PayListening;
import com.dalvadex.pay.util.NoticeDialog;
import com.dalvadex.pay.util.PayWebDialog;
import com.dalvadex.pay.util.PostParams;
import com.dalvadex.pay.util.WebPayListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Serves PayWebDialog in two roles: as the WebPayListener asked about each URL, and as the close
 * listener whose onCheck decides whether a dismiss goes ahead.
 */
public class DialogPay implements LoginResultCallback, WebPayListener {
    private static final String TAG = "DialogPay";
    Activity mActivity;
    /**
     * Default theme; the constructor replaces it only with a positive theme id.
     */
    private int theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
    private PayWebDialog payWebDialog; // WebDialog
    PayListening payListener;
    /**
     * Starts empty and is replaced whenever handleUrl sees a jsonData parameter on the callback
     * URL; every PayCallBackInfo built here carries this value.
     */
    String payJsonData = "";
    /**
     * Set by the "dhb" mod and read once by onCheck, which clears it after reporting when a
     * listener is present.
     */
    boolean paySuccess = false;

    /**
     * A theme of 0 or below keeps the fullscreen default. The dialog is built at once, with this
     * object registered as both URL listener and close listener.
     */
    private DialogPay(Activity activity, int theme,
                      PayListening listener) {

        mActivity = activity;
        payListener = listener;
        if (theme > 0) {
            this.theme = theme;
        }

        payWebDialog = new PayWebDialog(mActivity, this, this.theme, true);
        payWebDialog.setCloseListener(this);
    }

    /**
     * Leaves payWebDialog null, so startPayUrl, payWithParams and release do nothing on an
     * instance built this way.
     */
    public DialogPay() {
    }

    public static DialogPay create(Activity activity, int theme,
                                     PayListening listener) {
        return new DialogPay(activity, theme, listener);
    }

    /**
     * Builds a fresh dialog with the same activity and theme, the same way the constructor does,
     * for use after release has set the field to null.
     */
    private void recreateWebDialog() {
        payWebDialog = new PayWebDialog(mActivity, this, this.theme, true);
        payWebDialog.setCloseListener(this);
    }

    private PayWebDialog getWebDialog() {
        return payWebDialog;
    }

    
    /**
     * Joins the parameter with '&', so payUrl must already carry a query string. For example,
     * "…/pay?id=7" with payJsonData "x" loads "…/pay?id=7&jsonData=x". Exceptions, including the
     * one loadWithParams throws for a missing WebView, are only logged.
     */
    public final void startPayUrl(String payUrl) {
        payUrl = payUrl + "&jsonData=" + payJsonData;
        try {
            if (payWebDialog != null) {
                payWebDialog.loadWithParams(payUrl);
                payWebDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    
    /**
     * Posts to the URL instead of loading it, and does not append jsonData.
     */
    public final void payWithParams(String payUrl, PostParams params) {
        try {
            if (payWebDialog != null) {
                payWebDialog.postUrl(payUrl, params);
                payWebDialog.showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
    }

    
    /**
     * Clears history, destroys the dialog and WebView, then drops the reference. A second call, or
     * a later load, does nothing.
     */
    public final void release() {
        if (payWebDialog != null) {
            payWebDialog.clearHistory();
            payWebDialog.destroyDialog();
            payWebDialog = null;
        }
    }

    /**
     * Shown when onCheck refuses a close. "Give up" reports PayGiveUpOrder and releases the
     * dialog. "Continue" only dismisses the notice, so the payment page stays open.
     */
    private void showExitNotice() {
        final NoticeDialog noticeDialog = new NoticeDialog(mActivity, true);
        noticeDialog.setTitleText(PayWebDialog
                .getStringValue("dalvadex_pay_notice_", mActivity));
        noticeDialog.setMessageText(PayWebDialog
                .getStringValue("dalvadex_pay_not_complete_", mActivity));
        noticeDialog.setNegativeButton(PayWebDialog.getStringValue(
                "dalvadex_pay_give_up_order_", mActivity), new OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                onGiveUpOrder();
            }
        });
        noticeDialog.setPositiveButton(PayWebDialog.getStringValue(
                "dalvadex_pay_continue_order_", mActivity),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                    }
                });
        noticeDialog.show();
    }

    /**
     * Returns an empty string for null or empty input and for input that fails to decode. The
     * decoded bytes become text in the platform default charset.
     */
    static String decodeBase64(String val) {
        String decodedVal = "";
        if (!TextUtils.isEmpty(val)) {
            // 将空格还原为'+'
            if(val.contains(" ")){
                // URL form decoding turns '+' into a space, so for example "ab c=" is restored to
                // "ab+c=" before the Base64 decode.
                val = val.replace(" ", "+");
            }
            try {
                byte[] data = Base64.decode(val, Base64.DEFAULT);
                decodedVal = new String(data);
            } catch (Exception e) {
                Log.e("base64Decoder exception:" + e.toString());
            }
        }
        return decodedVal;
    }

    @Override
    public boolean handleUrl(String url) {
        // Matches on the base part of the URL, so the query parameters do not affect which branch
        // runs.
        String scheme = UrlParser.getBaseUrl(url);

        boolean handled = false;
        if (HostConfig.getInstance().getPayCallbackUrl().equals(scheme)) {
            Map<String, String> params = UrlParser.parseParams(url);
            Log.d("onWebResponse 跳转信息：" + params.toString());
            // jsonData is captured before the mod dispatch, so the outcome reported below already
            // carries it.
            if (params.containsKey("jsonData")) {
                payJsonData = decodeBase64(params.get("jsonData"));
                Log.d("jsonData  ====  " + payJsonData);
            }
            if ("callbackgame".equals(params.get("mod"))) {
                handled = onPayCallback();
            } else if ("payfail".equals(params.get("mod"))) {
                handled = onPayFailure();
            } else if ("alipay".equals(params.get("mod"))) {
                handled = payByAlipay(params);
            } else if ("weixinpay".equals(params.get("mod"))) {
                handled = payByWechat(params);
            } else if ("qpay".equals(params.get("mod"))) {
                handled = payByQq(params);
            } else if ("dhb".equals(params.get("mod"))) {
                Log.d("平台币支付成功");
                paySuccess = true;
                handled = true;
            } else {
                handled = true;
            }
        } else if(!DHTextUtils.isEmpty(url) && url.contains("tenpay_callback")){
            handled = handleTenpay(url);
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The "val" parameter is URL-decoded, has its spaces restored to '+', is Base64-decoded, and
     * is passed as the SDK memo. If no "qq" implementation is found nothing is started, yet true
     * is still returned. Only the encoding exception is caught here.
     */
    private boolean payByQq(Map<String, String> params) {
        try {
            String val = URLDecoder.decode(params.get("val"), "UTF-8");
            // 将空格还原为'+'
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            val = new String(Base64.decode(val, Base64.DEFAULT));
            // The result arrives later through QqPayCallback, which holds this instance.
            IDHPlatformUnion qqPay = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl("qq");
            if (qqPay != null) {
                qqPay.init(mActivity, null);
                DHPlatformPayInfo payplatform = new DHPlatformPayInfo();
                payplatform.setSdk_memo(val);
                qqPay.pay(mActivity, payplatform, new QqPayCallback(this));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Follows the same decode steps as payByQq, but with the "wechat" implementation and
     * WechatPayCallback.
     */
    public boolean payByWechat(Map<String, String> params) {
        try {
            String val = URLDecoder.decode(params.get("val"), "UTF-8");
            // 将空格还原为'+'
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            val = new String(Base64.decode(val, Base64.DEFAULT));
            IDHPlatformUnion weixinPay = (IDHPlatformUnion) DHUnionUtils.getPlatformUnionImpl("wechat");
            if (weixinPay != null) {
                weixinPay.init(mActivity, null);
                DHPlatformPayInfo payplatform = new DHPlatformPayInfo();
                payplatform.setSdk_memo(val);
                weixinPay.pay(mActivity, payplatform, new WechatPayCallback(this));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Succeeds only when attach equals the literal "attach" and pay_result is "0". For example,
     * pay_result=1 calls onPayFailed(0, "tenpay failed, result:1"). Both paths release the dialog.
     */
    public boolean handleTenpay(final String url){
        Map<String, String> params = UrlParser.parseParams(url);
        String pay_result = params.get("pay_result");
        String atttch = params.get("attach");
        boolean handleSuccess = "attach".equals(atttch) && "0".equals(pay_result);
        return handleSuccess ? onPayCallback() : onPayFailed(0, "tenpay failed, result:" + pay_result);
    }

    /**
     * Decodes "val" the same way as payByQq, then starts AlipayThread with this instance. Unlike
     * the other two decoders, it catches any exception.
     */
    public boolean payByAlipay(Map<String, String> params) {
        try {
            String val = URLDecoder.decode(params.get("val"), "UTF-8");
            // 将空格还原为'+'
            if(val.contains(" ")){
                val = val.replace(" ", "+");
            }
            val = new String(Base64.decode(val, Base64.DEFAULT));
            new AlipayThread(this, val).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reports through OnSuccess with the type PayFailure, so callers must check the callback type.
     * In this class, OnFailure is reached only from onPayFailed.
     */
    public boolean onPayFailure() {
        if (payListener != null) {
            PayCallBackInfo result = new PayCallBackInfo();
            result.setResult(payJsonData);
            result.setCallBackType(PayCallBackType.PayFailure);
            payListener.OnSuccess(result);
        }
        release();
        return true;
    }

    /**
     * Reports the result as PayCallBackGame and then releases the dialog.
     */
    public boolean onPayCallback() {
        // 支付成功后关闭支付页面
        if (payListener != null) {
            final PayCallBackInfo result = new PayCallBackInfo();
            result.setResult(payJsonData);
            result.setCallBackType(PayCallBackType.PayCallBackGame);
            payListener.OnSuccess(result);
        }
        release();
        return true;
    }

    // 放弃订单：告知调用方，然后关闭支付页面
    private void onGiveUpOrder() {
        if (payListener != null) {
            PayCallBackInfo result = new PayCallBackInfo();
            result.setResult(payJsonData);
            result.setCallBackType(PayCallBackType.PayGiveUpOrder);
            payListener.OnSuccess(result);
        }
        release();
    }

    /**
     * The only path here that calls OnFailure; the dialog is released afterwards whether or not a
     * listener exists.
     */
    public boolean onPayFailed(int errorCode, String errorMsg) {
        // 支付过程出错，退出支付页面
        if (payListener != null) {
            payListener.OnFailure(errorCode, errorMsg);
        }
        release();
        return true;
    }

    @Override
    public boolean onCheck(String url) {
        boolean handled = false;
        String jsScheme = UrlParser.getBaseUrl(url);
        if (paySuccess) {
            handled = true;
            Log.d("支付成功");
            if (payListener != null) {
                PayCallBackInfo result = new PayCallBackInfo();
                result.setCallBackType(PayCallBackType.PayCallBackGame);
                result.setResult(payJsonData);
                payListener.OnSuccess(result);
                // Cleared only inside the listener check, so with no listener the flag stays set
                // and later closes keep succeeding.
                paySuccess = false;
            }
        } else {
            // Compared against the base part of the current URL, the same way handleUrl matches
            // the callback URL.
            if (HostConfig.getInstance().getPayBackUrl(mActivity)
                    .equals(jsScheme)) {
                Map<String, String> params = UrlParser.parseParams(url);
                Log.d("back type : " + params.get("back"));
                if (params.containsKey("back")) {
                    if (payListener != null) {
                        final PayCallBackInfo result = new PayCallBackInfo();
                        result.setCallBackType(PayCallBackType.PayCallBackGame);
                        result.setResult(payJsonData);
                        payListener.OnSuccess(result);
                    }
                    // Returns true without calling release, so the dialog is dismissed but not
                    // destroyed.
                    return true;
                }
            }
            handled = false;
            Log.d(url);
            showExitNotice();
        }
        return handled;
    }

    // 判断指定类是否存在
    private static boolean isClassExist(String name) {
        boolean exist = false;
        try {
            Thread.currentThread().getContextClassLoader().loadClass(name);
            exist = true;
        } catch (ClassNotFoundException e) {
        }
        return exist;
    }

}
