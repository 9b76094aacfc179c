/*
 * Opens the web payment page. OpenPay checks the PayInfo and copies the main and secondary channel
 * numbers from app metadata into it. doPay then builds the pay URL from HostConfig, the encoded
 * PayInfo parameters and the SDK version. openPayDialog runs on the UI thread, appends the WeChat
 * and QQ app ids from metadata and loads the result in a DialogPay. One lazily created instance
 * holds the theme used for every DialogPay. callbackOk and callbackFail report through
 * IDHSDKCallback and differ only in their second argument.
 */
package com.dalvadex.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.pay.params.PayParamsBuilder;
import com.dalvadex.pay.entities.PayInfo;
import com.dalvadex.pay.flow.DialogPay;
import com.dalvadex.pay.listening.PayListening;

public class DHPaySDKHelper {

    private static DHPaySDKHelper instance;
    /**
     * Static, so the test flag is shared across the class rather than held by the instance.
     */
    private static boolean sdkTest = false;
    /**
     * The default theme is full screen with no title bar, and setWebViewtheme can replace it.
     */
    private int webViewTheme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;

    private DHPaySDKHelper() {
    }

    public static DHPaySDKHelper getInstance() {
        // Built on the first call; later calls return the same object.
        if (instance == null) {
            instance = new DHPaySDKHelper();
        }
        return instance;
    }

    public String getVersion() {
        return "2.3.5";
    }

    public int getWebViewTheme() {
        return webViewTheme;
    }

    public void setWebViewtheme(int theme) {
        // 只接受有效的主题资源id
        if (theme > 0) {
            webViewTheme = theme;
        }
    }

    public boolean isSDKTest() {
        return sdkTest;
    }

    public void setSDKTest(boolean isSDKTest) {
        sdkTest = isSDKTest;
    }

    public void callbackOk(IDHSDKCallback callback, String result) {
        Log.d("callbackOk: " + result);
        if (callback != null) {
            // The second argument is 0 here and 1 in callbackFail, while the first is 2 in both. A
            // null callback gets only the log line.
            callback.onDALVADEXResult(2, 0, result);
        }
    }

    public void callbackFail(IDHSDKCallback callback, String result) {
        Log.d("callbackFail: " + result);
        if (callback != null) {
            callback.onDALVADEXResult(2, 1, result);
        }
    }

    public void OpenPay(Activity activity, PayListening listening, PayInfo info) {
        // A null PayInfo reports code -1 when a listener is given; otherwise it is only logged.
        if (info == null) {
            Log.e("payinfo is null");
            if (listening != null) {
                listening.OnFailure(-1, "payinfo is null");
            }
        } else {
            Bundle bundle = DHMetaDataUtils.getMetaData(activity);
            // Bundle.getInt returns 0 when a key is absent, so missing channel metadata becomes
            // channel 0.
            int mainChannel = bundle.getInt("dh_mainchannel");
            int secoChannel = bundle.getInt("dh_secochannel");
            info.setMainChannel(mainChannel);
            info.setSecoChannel(secoChannel);
            doPay(activity, listening, info);
        }
    }

    private void doPay(Activity activity, PayListening listening, PayInfo info) {
        // An appId of 0 or below stops payment with a toast and a failure to the listener.
        if (info.getAppId() <= 0) {
            Log.e("appId is error");
            DHUIHelper.ShowToast(activity, "appId error");
            if (listening != null) {
                listening.OnFailure(-1, "appId error");
            }
        } else {
            String payUrl = HostConfig.getPayUrl(activity);
            // Forms P?Q&version=2.3.5, where P is the host pay URL and Q is the parameter string
            // from PayParamsBuilder.
            String newUrl = payUrl + "?" + PayParamsBuilder.buildParams(info) + "&version=" + getVersion();
            openPayDialog(activity, listening, newUrl);
        }
    }

    private void openPayDialog(final Activity activity, final PayListening listening, final String url) {
        // An empty URL skips the dialog and reports code -8 instead.
        if (!TextUtils.isEmpty(url)) {
            // Creating and showing a dialog must happen on the UI thread, so this posts the work
            // to the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogPay dlg = DialogPay.create(activity, webViewTheme, listening);
                    // Starts from the built URL. If both ids are set it gains
                    // &weixinid=W&qpayid=Q, and an empty id adds nothing.
                    String newUrl = url;
                    // 数字形式的appId也按文本读取
                    String wxAppId = DHMetaDataUtils.getString(activity, "wechat_appId");
                    String qqAppId = DHMetaDataUtils.getString(activity, "qq_appId");
                    // 附加微信、QQ支付所需的appId
                    if (!TextUtils.isEmpty(wxAppId)) {
                        newUrl = newUrl + "&weixinid=" + wxAppId;
                    }
                    if (!TextUtils.isEmpty(qqAppId)) {
                        newUrl = newUrl + "&qpayid=" + qqAppId;
                    }
                    Log.d("pay url:" + newUrl);
                    dlg.startPayUrl(newUrl);
                }
            });
        } else {
            listening.OnFailure(-8, "open pay url error");
        }
    }

    public void OpenPayBack(Activity activity, PayListening listening) {
        // Loads the pay-back URL directly, with no runOnUiThread, metadata ids or version, so the
        // caller must already be on the UI thread.
        DialogPay dlg = DialogPay.create(activity, webViewTheme, listening);
        String openurl = HostConfig.getInstance().getPayBackUrl(activity);
        dlg.startPayUrl(openurl);
    }

}
