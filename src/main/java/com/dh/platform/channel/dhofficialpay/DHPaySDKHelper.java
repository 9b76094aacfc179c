/*
 * Builds a payment page URL from a pay request and opens it in a DialogPay on the UI thread,
 * reporting through a PayListening. The first OpenPay takes a ready PayInfo and only fills in
 * channel ids from app meta-data. The second copies a DHPlatformPayInfo into a new PayInfo, adds
 * appId and channels from meta-data, and turns PayListening results into IDHSDKCallback results
 * with request code 2. doPay checks the appId and appends the query string and version, then
 * openPayDialog appends the WeChat and QQ ids. The singleton also keeps the dialog theme and a
 * test flag.
 */
package com.dh.platform.channel.dhofficialpay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.dhofficialpay.entities.PayCallBackInfo;
import com.dh.platform.channel.dhofficialpay.entities.PayCallBackType;
import com.dh.platform.channel.dhofficialpay.entities.PayInfo;
import com.dh.platform.channel.dhofficialpay.listening.PayListening;
import com.dh.platform.channel.dhofficialpay.pay.DialogPay;
import com.dh.platform.channel.dhofficialpay.utils.DALVADEXUrlUtils;
import com.dh.platform.channel.dhofficialpay.utils.StringUtils;
import com.dh.platform.channel.dhofficialpay.utils.Utils;
import com.dh.platform.entities.DHPlatformPayInfo;

public class DHPaySDKHelper {
    /**
     * Created lazily on the first getInstance call.
     */
    private static DHPaySDKHelper instance;
    /**
     * Theme passed to every DialogPay; defaults to a full-screen black theme without a title bar.
     */
    private int dtheme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;

    /**
     * Static, so the flag is shared by every caller; in this class it is only read back by
     * isSDKTest.
     */
    private static boolean isSDKTest = false;

    private DHPaySDKHelper() {

    }

    public static DHPaySDKHelper getInstance() {
        if (instance == null) {
            instance = new DHPaySDKHelper();
        }

        return instance;
    }

    public String getVersion() {
        return "3.0";
    }

    public int getWebViewTheme() {
        return dtheme;
    }

    public void setWebViewtheme(int theme) {
        // Zero or negative values are ignored, and the previous theme is kept.
        if (theme > 0) {
            this.dtheme = theme;
        }
    }

    public boolean isSDKTest() {
        return isSDKTest;
    }

    public void setSDKTest(boolean sDKTest) {
        isSDKTest = sDKTest;
    }

    /**
     * Request code 2 with result 0; a null listener only gets the log line.
     */
    public void callbackOk(IDHSDKCallback listening, String msg) {
        Log.d("callbackOk: " + msg);
        if (listening != null) {
            listening.onDALVADEXResult(2, 0, msg);
        }
    }


    /**
     * Same as callbackOk but with result 1.
     */
    public void callbackFail(IDHSDKCallback listening, String msg) {
        Log.d("callbackFail: " + msg);
        if (listening != null) {
            listening.onDALVADEXResult(2, 1, msg);
        }
    }

    public void OpenPay(final Activity activity, final PayListening listening, PayInfo payinfo) {
        if (payinfo == null) {
            Log.e("payinfo is null");
            return;
        }
        // Bundle.getInt gives 0 for a missing key, so absent channel entries become channel 0.
        Bundle bundle = DHMetaDataUtils.getMetaData(activity);
        int mainChannel = bundle.getInt("dh_mainchannel");
        int secoChannel = bundle.getInt("dh_secochannel");
        payinfo.setMainChannel(mainChannel);
        payinfo.setSecoChannel(secoChannel);
        doPay(activity, listening, payinfo);
    }


    public void OpenPay(Activity activity, final IDHSDKCallback listening, DHPlatformPayInfo dalvadexPayInfo) {
        if (dalvadexPayInfo == null) {
            Log.e("payinfo is null");
            return;
        }

        Bundle bundle = DHMetaDataUtils.getMetaData(activity);

        // A missing dh_appId gives 0, which doPay rejects with a toast and a failure result.
        int appId = bundle.getInt("dh_appId");
        int mainChannel = bundle.getInt("dh_mainchannel");
        int secoChannel = bundle.getInt("dh_secochannel");

        // Area id, price and region are turned into strings before they are copied into the
        // PayInfo.
        String AreaId = String.valueOf(dalvadexPayInfo.getAreaId());
        String accId = dalvadexPayInfo.getUid();
        String RoleId = dalvadexPayInfo.getRoleId();

        PayInfo payInfo = new PayInfo();
        String price = String.valueOf(dalvadexPayInfo.getPrice());// 金额转换
        payInfo.setAppId(appId);
        payInfo.setAreaId(AreaId);
        payInfo.setUserId(accId);
        payInfo.setRoleId(RoleId);
        payInfo.setPrice(price);
        payInfo.setProId(dalvadexPayInfo.getProId());// 商品ID
        payInfo.setProName(dalvadexPayInfo.getProName());// 商品名
        payInfo.setMemo(dalvadexPayInfo.getMemo());
        payInfo.setMainChannel(mainChannel);
        payInfo.setSecoChannel(secoChannel);
        payInfo.setCurrency(dalvadexPayInfo.getCurrency());
        payInfo.setRegion(dalvadexPayInfo.getRegion() + "");
        payInfo.setRemark(dalvadexPayInfo.getRemark());

        // Passes each PayListening result to the IDHSDKCallback under request code 2.
        doPay(activity, new PayListening() {
            @Override
            public void OnSuccess(PayCallBackInfo callBackInfo) {
                super.OnSuccess(callBackInfo);
                // A game callback gives result 0 with the result text, and give-up and failure
                // give result 1. Any other callback type sends nothing.
                if (callBackInfo.getCallBackType() == PayCallBackType.PayCallBackGame) {
                    // 游戏支付通知
                    listening.onDALVADEXResult(2, 0, callBackInfo.getResult());
                } else if (callBackInfo.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
                    listening.onDALVADEXResult(2, 1, "give up order");
                } else if (callBackInfo.getCallBackType() == PayCallBackType.PayFailure) {
                    listening.onDALVADEXResult(2, 1, callBackInfo.getResult());
                }
            }

            @Override
            public void OnFailure(int errorNo, String strMsg) {
                super.OnFailure(errorNo, strMsg);
                // Every failure reaches the callback as result 1 with its message, including the
                // appId check in doPay.
                listening.onDALVADEXResult(2, 1, strMsg);
            }
        }, payInfo);
    }


    private void doPay(final Activity activity, final PayListening listening,
                       final PayInfo payinfo) {

        // A missing appId stops payment with a toast and a failure to the listener.
        if (payinfo.getAppId() <= 0) {
            Log.e("appId is error");
            DHUIHelper.ShowToast(activity, "appId error");
            listening.OnFailure(-1, "appId error");
            return;
        }

        String url = DALVADEXUrlUtils.getInstance().getApiPayActionlink(activity);

        // For example, a base link B and query string P give B?P&version=3.0.
        String _newUrl = url + "?" + StringUtils.PayinfoToParamsUrlString(payinfo);
        _newUrl += "&version=" + getVersion();// 加上版本号

        openPayDialog(activity, listening, _newUrl);

    }

    private void openPayDialog(final Activity activity, final PayListening listening, final String url) {

        // An empty URL fails the listener with -8 and opens no dialog.
        if (!Utils.isEmpty(url)) {
            // The dialog is created and opened on the UI thread, whatever thread called OpenPay.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogPay pay = DialogPay.newInstance(activity, dtheme, listening);
                    String newUrlString = url;

                    DHMetaDataUtils.getMetaData(activity);
                    // Each id is appended only when it is cached and non-empty. For example, a
                    // WeChat id W turns ...&version=3.0 into ...&version=3.0&weixinid=W.
                    String wxAppId = CacheManager.getString("wechat_appId");
                    String qqAppId = CacheManager.getString("qq_appId");
                    if (!TextUtils.isEmpty(wxAppId)) {
                        newUrlString += "&weixinid=" + wxAppId;
                    }

                    if (!TextUtils.isEmpty(qqAppId)) {
                        newUrlString += "&qpayid=" + qqAppId;
                    }

                    Log.d("pay url:" + newUrlString);
                    pay.Open(newUrlString);
                }
            });

        } else {
            listening.OnFailure(-8, "open pay url error");
        }

    }

    public void OpenPayBack(Activity activity, PayListening listening) {

        // Opens the success link as it is, with no pay parameters, on the calling thread.
        DialogPay pay = DialogPay.newInstance(activity, dtheme, listening);
        String url = DALVADEXUrlUtils.getInstance().getApiPaySussLink(activity);

        pay.Open(url);
    }
}
