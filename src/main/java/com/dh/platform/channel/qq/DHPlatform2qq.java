package com.dh.platform.channel.qq;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONObject;

/**
 * QQ wallet pay as a union plug-in (reached through DHUnionUtils.getPlatformUnionImpl("qq")).
 * pay takes the order the cashier signed for the wallet (DHPlatformPayInfo.sdk_memo, a JSON with
 * appId, serialNumber, tokenId, pubAcc, nonce, timeStamp, bargainorId, sig, sigType) and sends it
 * to the QQ wallet; the pay's callback gets (2, 0) when the wallet answers paid, (2, 1, reason)
 * otherwise.
 */
public class DHPlatform2qq extends IDHPlatformUnion {

    private static final DHPlatform2qq INSTANCE = new DHPlatform2qq();

    private IOpenApi openApi;
    private String appId;

    private DHPlatform2qq() {
    }

    public static DHPlatform2qq getInstance() {
        return INSTANCE;
    }

    /** Opens the wallet for config qq_appId (once for the same id). */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        String id = DHMetaDataUtils.getString(activity, "qq_appId");
        if (TextUtils.isEmpty(id)) {
            Log.e("qq_appId is empty");
            return;
        }
        if (openApi == null || !id.equals(appId)) {
            appId = id;
            openApi = OpenApiFactory.getInstance(activity.getApplicationContext(), id);
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, final IDHSDKCallback callback) {
        if (openApi == null) {
            init(activity, null);
        }
        if (openApi == null) {
            answer(callback, 1, "qq_appId is empty");
            return;
        }
        PayApi api = toPayApi(sdkMemo(payInfo));
        if (api == null || !api.checkParams()) {
            answer(callback, 1, "qq pay params error");
            return;
        }
        Log.d("qq pay, serialNumber: " + api.serialNumber);
        boolean sent = openApi.execApi(api, new IOpenApiListener() {
            @Override
            public void onOpenResponse(PayResponse response) {
                if (response.isSuccess()) {
                    answer(callback, 0, "qq pay success");
                } else {
                    answer(callback, 1, "qq pay failed, retCode:" + response.retCode + ", " + response.retMsg);
                }
            }
        });
        if (!sent) {
            answer(callback, 1, "fail to open qq wallet");
        }
    }

    /** The order the cashier signed for the wallet as a PayApi; null when it is not JSON. */
    private PayApi toPayApi(String order) {
        JSONObject json = DHJsonUtils.fromJson(order);
        if (json == null) {
            return null;
        }
        PayApi api = new PayApi();
        api.appId = json.optString("appId", appId);
        api.serialNumber = json.optString("serialNumber");
        // 钱包支付完成后回到本应用的scheme
        api.callbackScheme = "qwallet" + api.appId;
        api.tokenId = json.optString("tokenId");
        api.pubAcc = json.optString("pubAcc");
        api.nonce = json.optString("nonce");
        api.timeStamp = json.optLong("timeStamp");
        api.bargainorId = json.optString("bargainorId");
        api.sig = json.optString("sig");
        api.sigType = json.optString("sigType");
        return api;
    }

    /** The order the cashier handed over (DHPlatformPayInfo keeps it as sdk_memo). */
    private static String sdkMemo(DHPlatformPayInfo payInfo) {
        JSONObject json = payInfo == null ? null : DHJsonUtils.fromJson(DHJsonUtils.toJson(payInfo));
        return json == null ? null : json.optString("sdk_memo", null);
    }

    private static void answer(IDHSDKCallback callback, int code, String data) {
        Log.d("qq pay: " + code + ", " + data);
        if (callback != null) {
            callback.onDALVADEXResult(2, code, data);
        }
    }
}
