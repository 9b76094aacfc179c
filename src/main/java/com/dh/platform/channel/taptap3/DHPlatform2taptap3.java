/*
 * Connects the host SDK's platform interface to the TapTap login and update services, and passes
 * outcomes to the registered IDHSDKCallback as operation, status and message. A single eagerly
 * created instance keeps the latest Activity and callback; every entry point overwrites them and
 * onDestroy clears them, so results go to the most recent caller. init reads the TapTap client id
 * from the framework configuration, initialises TapLoginHelper and registers loginCallback. Login
 * and pay hand the actual work to the DHPlatform SDK configuration's requestLogin and
 * requestOrder, and execExtended dispatches JSON events such as a forced game update.
 */
package com.dh.platform.channel.taptap3;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.DHPlatformLoginCallback;
import com.dh.platform.callback.DHPlatformPayCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;

import org.json.JSONObject;

public class DHPlatform2taptap3 extends IDHPlatformUnion {

    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * same fields.
     */
    private static DHPlatform2taptap3 mDHPlatform2taptap3 = new DHPlatform2taptap3();

    private IDHSDKCallback mDalvadexCallback;
    private Activity mActivity;

    /**
     * Set by setGameUserInfo and attached to each payment; it stays null until the game calls that
     * method.
     */
    private DHPlatformGameUserInfo gameUserInfo = null;

    private DHPlatform2taptap3() {
        super();
    }

    public static DHPlatform2taptap3 getInstance() {
        return mDHPlatform2taptap3;
    }

    @Override
    public String sdkVersion() {
        return "3.24.1";
    }

    @Override
    public void setDALVADEXCallback(IDHSDKCallback dalvadexCallback) {
        mDalvadexCallback = dalvadexCallback;
    }

    @Override
    public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo userInfo) {
        gameUserInfo = userInfo;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        // Reads the "taptap_client_id" entry from the configuration's DATA object and passes it
        // straight to TapLoginHelper.init.
        String client_id = DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id");

        TapLoginHelper.init(mActivity, client_id);
        // The TapTap login outcome reaches only loginCallback, which logs it; the result reported
        // to the game comes from requestLogin in login.
        TapLoginHelper.registerLoginCallback(loginCallback);
        // Success is reported at once after registration, with no asynchronous step awaited.
        mDalvadexCallback.onDALVADEXResult(0, 0, "init ok");
    }

    @Override
    public void login(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        // Opens TapTap authorization with the public_profile scope; its outcome goes to
        // loginCallback, not to the game callback.
        TapLoginHelper.startTapLogin(mActivity, "public_profile");

        JsonObject jsonObject = new JsonObject();
        // Sends an empty JSON body; on success the DHPlatformLoginResult is serialised with Gson
        // and reported as the message.
        DHPlatform.getInstance().getSDKCfg().requestLogin(mActivity, jsonObject, new DHPlatformLoginCallback() {
            @Override
            public void onResult(DHPlatformLoginResult dalvadexResult) {
                Gson gson = new Gson();
                try {
                    String result = gson.toJson(dalvadexResult);

                    // The first argument to onDALVADEXResult is the operation code (1 login, 2 pay,
                    // 106 forced update) and the second is 0 for success, 1 for failure.
                    mDalvadexCallback.onDALVADEXResult(1, 0, result);
                } catch (Exception e) {
                    // A serialisation failure is logged through DHException and reported as a
                    // failed login carrying the exception message.
                    new DHException(e).log();
                    mDalvadexCallback.onDALVADEXResult(1, 1, "login exception:" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                mDalvadexCallback.onDALVADEXResult(1, 1, strMsg);
            }
        });
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dalvadexPayInfo, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        // Falls back to a blank user info so payment can proceed without setGameUserInfo; the
        // fallback stays in the field and is reused by later payments.
        if (gameUserInfo == null) {
            gameUserInfo = new DHPlatformGameUserInfo();
            Log.e("setGameUserInfo接口未接入");
        }
        dalvadexPayInfo.setGameUserInfo(gameUserInfo);

        // Only failures are forwarded, as operation 2 with status 1; a returned order result
        // produces no callback here.
        DHPlatform.getInstance().getSDKCfg().requestOrder(activity, dalvadexPayInfo, new DHPlatformPayCallback() {
            @Override
            public void onResult(DHPlatformOrderResult orderResult) {
            }

            @Override
            public void onFailed(int errorNo, String strMsg) {
                mDalvadexCallback.onDALVADEXResult(2, 1, strMsg);
            }
        });
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback dalvadexCallback) {
        // Only stores the Activity and callback; no TapTap call is made and no result is reported.
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        // Exit handling is delegated to the base class after the fields are updated.
        super.exit(activity, dalvadexCallback);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Drops the Activity and callback references so the singleton no longer holds them after
        // destruction.
        mActivity = null;
        mDalvadexCallback = null;
    }

    @Override
    public void execExtended(Activity activity, String params, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        try {
            // Expects params as a JSON object; a missing event_type yields an empty string and
            // falls to the default case, and a parse error is caught and only printed.
            JSONObject obj = new JSONObject(params);
            String event_type = obj.optString("event_type");
            Log.d("Taptap: event_type=" + event_type);

            switch (event_type) {
                case "forceUpdateGame":
                    Log.d("Taptap: Start ForceUpdateGame");
                    // Only cancellation reports back, as operation 106 with status 1.
                    TapUpdate.updateGame(mActivity, new TapUpdateCallback() {
                        @Override
                        public void onCancel() {
                            mDalvadexCallback.onDALVADEXResult(106, 1, "用户取消强制更新");
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in init; each of the three outcomes only writes a debug log.
     */
    TapLoginHelper.TapLoginResultCallback loginCallback = new TapLoginHelper.TapLoginResultCallback() {
        @Override
        public void onLoginSuccess(AccessToken accessToken) {
            Log.d("TapTap authorization succeed");
        }

        @Override
        public void onLoginCancel() {
            Log.d("TapTap authorization cancelled");
        }

        @Override
        public void onLoginError(AccountGlobalError error) {
            Log.d("TapTap authorization failed. cause: " + error.getMessage());
        }
    };
}
