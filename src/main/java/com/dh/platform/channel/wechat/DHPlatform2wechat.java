package com.dh.platform.channel.wechat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat pay as a union plug-in (reached through DHUnionUtils.getPlatformUnionImpl("wechat")).
 * pay takes the order the cashier signed for WeChat (DHPlatformPayInfo.sdk_memo, a JSON with
 * appid, partnerid, prepayid, package, noncestr, timestamp, sign) and sends it to WeChat as a
 * PayReq. WeChat answers with a PayResp through the app's wxapi.WXPayEntryActivity
 * (WXCallbackActivity), which hands it to onResp; the pay's callback then gets (2, 0) when paid,
 * (2, 1, reason) otherwise. A pay WeChat cannot take is answered (2, 1, reason) at once.
 */
public class DHPlatform2wechat extends IDHPlatformUnion {

    private static final DHPlatform2wechat INSTANCE = new DHPlatform2wechat();

    private IWXAPI wxApi;
    private String appId;
    /** The callback of the pay WeChat is working on; null when none. */
    private IDHSDKCallback payCallback;

    private DHPlatform2wechat() {
    }

    public static DHPlatform2wechat getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the app with WeChat under config wechat_appId (once for the same id). Without an
     * id WeChat stays unavailable.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        String id = DHMetaDataUtils.getString(activity, "wechat_appId");
        if (TextUtils.isEmpty(id)) {
            Log.e("wechat_appId is empty");
            return;
        }
        if (wxApi == null || !id.equals(appId)) {
            appId = id;
            wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), id, true);
            wxApi.registerApp(id);
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        if (wxApi == null) {
            init(activity, null);
        }
        if (wxApi == null) {
            answer(callback, 1, "wechat_appId is empty");
            return;
        }
        if (!wxApi.isWXAppInstalled()) {
            answer(callback, 1, "当前设备未安装微信客户端或者微信客户端版本过老");
            return;
        }
        PayReq req = toPayReq(sdkMemo(payInfo));
        if (req == null || !req.checkArgs()) {
            answer(callback, 1, "wechat pay params error");
            return;
        }
        payCallback = callback;
        Log.d("wechat pay, prepayId: " + req.prepayId);
        if (!wxApi.sendReq(req)) {
            payCallback = null;
            answer(callback, 1, "fail to open wechat pay");
        }
    }

    /** Lets WeChat's answer in intent reach handler; false when it is not one. */
    public boolean handleIntent(Activity activity, Intent intent, IWXAPIEventHandler handler) {
        if (wxApi == null) {
            init(activity, null);
        }
        return wxApi != null && wxApi.handleIntent(intent, handler);
    }

    /** WeChat's answer (from WXCallbackActivity): a PayResp ends the pay WeChat was working on. */
    public void onResp(BaseResp resp) {
        Log.d("wechat resp, type: " + resp.getType() + ", errCode: " + resp.errCode + ", errStr: " + resp.errStr);
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        IDHSDKCallback callback = payCallback;
        payCallback = null;
        if (callback == null) {
            Log.e("wechat pay resp without a pay");
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                answer(callback, 0, "wechat pay success");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                answer(callback, 1, "wechat pay cancel");
                break;
            default:
                answer(callback, 1, "wechat pay failed, errCode:" + resp.errCode + ", " + resp.errStr);
                break;
        }
    }

    /** The order the cashier signed for WeChat as a PayReq; null when it is not JSON. */
    private PayReq toPayReq(String order) {
        JSONObject json = DHJsonUtils.fromJson(order);
        if (json == null) {
            return null;
        }
        PayReq req = new PayReq();
        req.appId = json.optString("appid", appId);
        req.partnerId = json.optString("partnerid");
        req.prepayId = json.optString("prepayid");
        req.packageValue = json.optString("package");
        req.nonceStr = json.optString("noncestr");
        req.timeStamp = json.optString("timestamp");
        req.sign = json.optString("sign");
        return req;
    }

    /** The order the cashier handed over (DHPlatformPayInfo keeps it as sdk_memo). */
    private static String sdkMemo(DHPlatformPayInfo payInfo) {
        JSONObject json = payInfo == null ? null : DHJsonUtils.fromJson(DHJsonUtils.toJson(payInfo));
        return json == null ? null : json.optString("sdk_memo", null);
    }

    private static void answer(IDHSDKCallback callback, int code, String data) {
        Log.d("wechat pay: " + code + ", " + data);
        if (callback != null) {
            callback.onDALVADEXResult(2, code, data);
        }
    }
}
