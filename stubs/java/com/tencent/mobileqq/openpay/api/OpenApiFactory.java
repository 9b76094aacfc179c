/*
 * Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay; not served by a package
 * registry), written for this project from its caller, com.dh.platform.channel.qq.DHPlatform2qq.
 * It holds no key and reaches no QQ wallet: every pay is answered unpaid (retCode -1), on the main
 * thread. Only code in a test can make it answer paid, with answerNextPaid(). Unlike the real SDK,
 * whose answer comes back through an activity's intent, the answer goes to the listener given with
 * the request.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {

    private static volatile boolean nextPaid;
    private static volatile PayApi lastPayApi;

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new Wallet(appId);
    }

    /** For tests: the next pay is answered paid (retCode 0). */
    public static void answerNextPaid() {
        synchronized (OpenApiFactory.class) {
            nextPaid = true;
        }
    }

    /** For tests: the last pay request, or null. */
    public static PayApi lastPayApi() {
        return lastPayApi;
    }

    private static final class Wallet implements IOpenApi {

        private final String appId;

        Wallet(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean execApi(PayApi api, final IOpenApiListener listener) {
            if (api == null || !api.checkParams() || !TextUtils.equals(api.appId, appId)) {
                return false;
            }
            lastPayApi = api;
            final boolean paid;
            synchronized (OpenApiFactory.class) {
                paid = nextPaid;
                nextPaid = false;
            }
            final String serialNumber = api.serialNumber;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PayResponse response = new PayResponse();
                    response.serialNumber = serialNumber;
                    response.retCode = paid ? 0 : -1;
                    response.retMsg = paid ? "支付成功" : "支付未完成";
                    listener.onOpenResponse(response);
                }
            });
            return true;
        }
    }
}
