/*
 * Wraps a captcha SDK as a platform union. init prepares the SDK once and reports success, while
 * login, pay and logout answer "Not supported" at once. An execExtended call whose JSON event_type
 * is "validate" stores its callback in mCaller, records the activity and runs onValidate, which
 * prepares the SDK if needed and asks it to validate. The SDK listener posts the returned validate
 * token to the security host and answers the stored caller with request code 99 and result 0 or 1.
 * User closes and SDK errors answer it with result 1. Preparation reads mActivity, so an activity
 * must be set before the first onPrepare.
 */
package com.dh.platform.channel.captcha;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class DHPlatform2captcha extends IDHPlatformUnion {

    private static final String TAG = "DHUnion#captcha";

    private static final DHPlatform2captcha INSTANCE = new DHPlatform2captcha();

    /**
     * Last activity passed in. onPrepare builds the SDK configuration from it, the listener's HTTP
     * post reads it at answer time, and onDestroy clears it.
     */
    private Activity mActivity;
    /**
     * Callback for init, login, pay, logout and exit; validate results go to the callback held in
     * mCaller instead.
     */
    private IDHSDKCallback mCallback;

    // Whether the captcha SDK has already been initialized
    private final AtomicBoolean mPrepared = new AtomicBoolean();

    /**
     * Holds the callback of the one pending validate request. The HTTP callbacks, a user close and
     * an SDK error take it with getAndSet(null), so each request is answered at most once. A second
     * validate before the first answer replaces it, and the earlier callback then never hears back.
     */
    private final AtomicReference<IDHSDKCallback> mCaller = new AtomicReference<>();

    private DHPlatform2captcha() {
        // Nothing to do.
    }

    public static DHPlatform2captcha getInstance() {
        return INSTANCE;
    }

    @Override
    public String sdkVersion() {
        return "3.2.4";
    }

    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return mCallback;
    }

    @Override
    public void setDALVADEXCallback(IDHSDKCallback callback) {
        mCallback = callback;
    }

    @Override
    public void setGameUserInfo(Activity ac, String gameChannelId, DHPlatformGameUserInfo dhPlatformGameUserInfo) {
        // Only logs the channel id; the user info is not used.
        Log.d(TAG, gameChannelId);
    }

    @Override
    public void init(Activity ac, IDHSDKCallback callback) {
        mActivity = ac;
        mCallback = callback;
        // Only the first call that finds mPrepared false reports success. Once onPrepare has run,
        // from here or from a validate, later init calls return without calling back.
        if (!mPrepared.get()) {
            Log.d(TAG, "start init");

            // Builds the captcha configuration from the mActivity set just above.
            onPrepare();

            // Process successfully.
            mCallback.onDALVADEXResult(
                    0,
                    0,
                    "success");
        }
    }

    @Override
    public void login(Activity ac, IDHSDKCallback callback) {
        mActivity = ac;
        mCallback = callback;
        Log.d(TAG, "start login");

        // Unsupported behavior
        mCallback.onDALVADEXResult(
                1,
                1,
                "Not supported");
    }

    @Override
    public void pay(Activity ac, DHPlatformPayInfo info, IDHSDKCallback callback) {
        mActivity = ac;
        mCallback = callback;
        Log.d(TAG, "start pay");

        // Unsupported behavior
        mCallback.onDALVADEXResult(
                2,
                1,
                "Not supported");
    }

    @Override
    public void logout(Activity ac, IDHSDKCallback callback) {
        mActivity = ac;
        mCallback = callback;
        Log.d(TAG, "start logout");

        // Unsupported behavior
        mCallback.onDALVADEXResult(
                4,
                1,
                "Not supported");
    }

    @Override
    public void exit(Activity ac, IDHSDKCallback callback) {
        mActivity = ac;
        mCallback = callback;
        // Stores the activity and callback before the base class handles exit.
        super.exit(ac, callback);
    }

    @Override
    public void onDestroy(Activity ac) {
        // mPrepared and mCaller are left as they are. After destroy, a new init reports nothing,
        // and a pending validate can still be answered by the HTTP callback.
        mActivity = null;
        mCallback = null;
    }

    @Override
    public void execExtended(Activity ac, String param, IDHSDKCallback callback) {
        try {
            // optString gives an empty string when event_type is absent, so JSON without it is
            // ignored. A param that is not JSON lands in the catch, and the callback is never
            // called.
            String eventType = new JSONObject(param).optString("event_type");
            Log.d(TAG, eventType);

            // Any event_type other than validate returns without calling back.
            if (eventType.equals("validate")) {
                // Set before onValidate starts the SDK, so even an immediate listener answer finds
                // this callback. mActivity is set next because onPrepare and the HTTP post read
                // it.
                mCaller.set(callback);
                mActivity = ac;

                onValidate();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    protected void onPrepare() {
        // getAndSet lets only the first caller build and register the listener; later calls from
        // init or from each validate skip the block.
        if (!mPrepared.getAndSet(true)) {
            Log.w(TAG, "onPrepare()");

            // One listener serves every validate request. It holds no caller itself and takes the
            // current one from mCaller when it answers.
            CaptchaListener listener = new CaptchaListener() {

                @Override
                public void onReady() {
                    // Ready only logs; no caller is answered here.
                    Log.d(TAG, "onReady()");

                }

                @Override
                public void onClose(Captcha.CloseType closeType) {
                    Log.d(TAG, "onClose(" + closeType + ")");

                    // Closed by the user before validating: the pending caller hears of the failure.
                    IDHSDKCallback caller = closeType == Captcha.CloseType.USER_CLOSE ? mCaller.getAndSet(null) : null;
                    if (caller != null) {
                        // CALLBACK, VALIDATE FAILURE
                        caller.onDALVADEXResult(
                                99,
                                1,
                                String.valueOf(closeType));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(" + errorCode + ", " + message + ")");

                    // Any SDK error fails the pending caller, with the SDK's message as result
                    // data.
                    IDHSDKCallback caller = mCaller.getAndSet(null);
                    if (caller != null) {
                        // CALLBACK, VALIDATE FAILURE
                        caller.onDALVADEXResult(
                                99,
                                1,
                                message);
                    }
                }

                @Override
                public void onValidate(String result, String validate, String message) {
                    Log.d(TAG, "onValidate(" + result + ", " + validate + ", " + message + ")");

                    // Records the SDK callback with the logger before the server checks the token.
                    DHLogger.d("432100::SDK_CLIENT_NETVERIFY_CALLBACK",
                            "401",
                            DHLogJson.Json().log("netVerify callback").toJson());

                    {
                        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                        // Only the validate token is sent; result and message are just logged.
                        params.put("validate", validate);

                        // The host is looked up on each answer, so it reads mActivity at answer
                        // time rather than at prepare time.
                        String host = DHUrl.queryUrl(mActivity, "security", null);
                        String address = host + "/api/YDun/Validate";
                        DHHttpUtils.postJson(mActivity, address, params, new DHHttpCallBack<String>() {

                            @Override
                            public void onSuccess(String data) {
                                Log.d(TAG, "onSuccess(" + data + ")");

                                // Starts at 0, so a body that is not JSON or lacks resultCode ends
                                // as a failure.
                                int code = 0;
                                try {
                                    JSONObject json = new JSONObject(data);
                                    code = json.optInt("resultCode");

                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }

                                // Taken only after parsing. If a close or error already answered,
                                // this is null and the response is only logged.
                                IDHSDKCallback caller = mCaller.getAndSet(null);
                                // Only a resultCode of exactly 10000 gives result 0; any other
                                // value gives result 1. The raw response body is the data in both
                                // cases.
                                if (caller == null) {
                                    Log.e(TAG, "No caller");

                                } else if (code == 10000) {
                                    // CALLBACK, VALIDATE SUCCESSFUL
                                    caller.onDALVADEXResult(
                                            99,
                                            0,
                                            data);

                                } else {
                                    // CALLBACK, VALIDATE FAILURE
                                    caller.onDALVADEXResult(
                                            99,
                                            1,
                                            data);
                                }
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                Log.d(TAG, "onFailure(" + errorNo + ", " + strMsg + ")");

                                // A network or HTTP failure fails the caller with the error
                                // message; errorNo is only logged.
                                IDHSDKCallback caller = mCaller.getAndSet(null);
                                if (caller == null) {
                                    Log.e(TAG, "No caller");

                                } else {
                                    // CALLBACK, VALIDATE FAILURE
                                    caller.onDALVADEXResult(
                                            99,
                                            1,
                                            strMsg);
                                }
                            }
                        });
                    }
                }
            };

            // Uses the intelligent no-sense mode, and the listener above receives every SDK event
            // for this configuration.
            CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                    .mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE)
                    .listener(listener)
                    .captchaId("YOUR_CAPTCHA_ID")
                    .build(mActivity);

            // Registers the configuration with the SDK singleton that validate uses later.
            Captcha.getInstance().init(config);
        }
    }

    protected void onValidate() {
        // Logs the opening of a verification before the SDK is touched.
        DHLogger.d("432000::SDK_CLIENT_OPEN_NETVERIFY",
                "401",
                DHLogJson.Json().log("open netVerify").toJson());

        // Prepares the SDK here too, so a validate works even if init was never called.
        onPrepare();

        Log.w(TAG, "onValidate()");
        // Returns at once. The answer comes later through the listener, which takes the caller
        // stored by execExtended.
        Captcha.getInstance().validate();
    }
}
