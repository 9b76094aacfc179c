/*
 * Connects the TapTap login, anti-addiction, update and license SDKs to the IDHPlatformUnion
 * interface through a single shared instance. init registers the SDK callbacks once. login starts
 * TapTap login, and a successful login is handed to the anti-addiction kit. The login result
 * reaches the caller only when the anti-addiction callback reports code 500. Every entry method
 * overwrites mActivity and mCallback, so results go to the callback given most recently.
 * execExtended dispatches JSON commands for forced update and a one-time license check.
 */
package com.dh.platform.channel.taptap;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.JsonObject;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.pay.sdk.library.TapLicenseHelper;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Single shared instance. Result codes passed to onDALVADEXResult in this file are 0 for init, 1 for
 * login and 4 for logout, with second argument 0 for success and 1 for failure.
 */
public class DHPlatform2taptap extends IDHPlatformUnion {
    private static final String TAG = "DHUnion#taptap";
    private static final DHPlatform2taptap INSTANCE = new DHPlatform2taptap();

    public static DHPlatform2taptap getInstance() {
        return INSTANCE;
    }

    private DHPlatform2taptap() {
    }

    /**
     * sdkversion
     */
    private static final String sdkversion = "3.27.0";

    /**
     * current sdk version
     *
     * @return sdk version
     */
    @Override
    public String sdkVersion() {
        return sdkversion;
    }

    /**
     * 承接Union回调
     */
    private IDHSDKCallback mCallback;

    /**
     * 获取SDK回调
     */
    @Override
    public IDHSDKCallback getDALVADEXCallback() {
        return mCallback;
    }

    /**
     * 承接Union回调
     *
     * @param callback sdk回调
     */
    @Override
    public void setDALVADEXCallback(IDHSDKCallback callback) {
        // The other entry methods also replace this field, so a value set here lasts only until
        // the next call.
        mCallback = callback;
    }

    @Override
    public void setGameUserInfo(Activity activity, String role, DHPlatformGameUserInfo user) {
        // Only the role string is logged.
        Log.d(TAG, role);
    }

    /**
     * Set at the end of init even when SDK setup threw. It stays false when the client id is
     * missing, so a later init tries again.
     */
    private volatile boolean isInit;
    /**
     * The login success callback reads this field when it fires, so it uses whichever activity was
     * stored last.
     */
    private Activity mActivity;

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start init");
        // A repeated init still replaces the activity and callback, but it reports nothing and
        // registers nothing again.
        if (isInit) {
            return;
        }
        final String clientId = DHMetaDataUtils.getString(activity, "taptap_client_id");
        // A missing or empty client id ends init without any result sent to the callback.
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "ClientId is not configured");
            return;
        }
        try {
            TapLoginHelper.init(activity, clientId);
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    Log.d(TAG, "onLoginSuccess(" + accessToken + ")");
                    // Success is not reported here. The union id goes to the anti-addiction kit,
                    // and its callback code 500 sends the login result.
                    AntiAddictionUIKit.startupWithTapTap(mActivity, TapLoginHelper.getCurrentProfile().getUnionid());
                }

                @Override
                public void onLoginCancel() {
                    Log.d(TAG, "onLoginCancel()");
                    // Cancel and error both report login failure as (1, 1) and differ only in the
                    // message.
                    mCallback.onDALVADEXResult(1, 1, "TapTap authorization cancel");
                }

                @Override
                public void onLoginError(AccountGlobalError accountGlobalError) {
                    Log.e(TAG, "onLoginError(" + accountGlobalError + ")");
                    mCallback.onDALVADEXResult(1, 1, "TapTap authorization failed");
                }
            });
            Config.Builder builder = new Config.Builder()
                    .withClientId(clientId)
                    .showSwitchAccount(true);
            // Switch account is enabled in the config. The code 1001 branch below handles a switch
            // by logging out.
            AntiAddictionUIKit.init(activity, builder.build());
            AntiAddictionUIKit.setAntiAddictionCallback(new AntiAddictionUICallback() {
                @Override
                public void onCallback(int code, Map<String, Object> extras) {
                    Log.w(TAG, "onCallback(" + code + ", " + extras + ")");
                    // onDestroy clears mCallback, so events that arrive after it are dropped.
                    if (mCallback == null) {
                        return;
                    }
                    // Codes other than 500 and 1001 are only logged.
                    switch (code) {
                        // 登录成功
                        case 500:
                            Log.d(TAG, "login success");
                            Profile profile = TapLoginHelper.getCurrentProfile();
                            // The login result is a JSON string that combines the current token
                            // fields, the profile fields and the age limit. An age limit of 18,
                            // for example, is sent as the string "18".
                            JsonObject token = new JsonObject();
                            AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
                            token.addProperty("access_token", accessToken.access_token);
                            token.addProperty("kid", accessToken.kid);
                            token.addProperty("mac_algorithm", accessToken.mac_algorithm);
                            token.addProperty("mac_key", accessToken.mac_key);
                            token.addProperty("name",profile.getName());
                            token.addProperty("avatar",profile.getAvatar());
                            token.addProperty("openid",profile.getOpenid());
                            token.addProperty("unionid",profile.getUnionid());
                            token.addProperty("ageRange", Integer.toString(AntiAddictionKit.currentUserAgeLimit()));
                            // This is a fixed "3", separate from the "3.27.0" that sdkVersion()
                            // returns.
                            token.addProperty("sdkVersion", "3");
                            mCallback.onDALVADEXResult(1, 0, token.toString());
                            break;
                        // 切换账号
                        case 1001:
                            // A failure in TapTap logout is only logged, so the union logout
                            // result is still reported.
                            try {
                                // TapTap登出
                                TapLoginHelper.logout();
                            } catch (Throwable throwable) {
                                Log.d(TAG, throwable.toString());
                            }
                            // 通知Union SDK登出成功
                            mCallback.onDALVADEXResult(4, 0, "success");
                            break;
                    }
                }
            });
        } catch (Throwable throwable) {
            // Any failure during setup is logged, and init still marks itself done and reports
            // success.
            Log.d(TAG, throwable.toString());
        }
        isInit = true;
        mCallback.onDALVADEXResult(0, 0, "success");
    }

    @Override
    public void login(Activity activity, final IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start login");
        try {
            // The outcome arrives asynchronously through the login callback registered in init.
            // Exceptions thrown here are only logged.
            TapLoginHelper.startTapLogin(activity, "public_profile");
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage());
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
        Log.d(TAG, "start logout");
        try {
            // No result is reported from this method itself.
            AntiAddictionUIKit.exit();
        } catch (Throwable throwable) {
            Log.e(TAG, throwable.getMessage());
        }
    }

    /**
     * 充值
     *
     * @param activity activity
     * @param form     需要支付的信息
     * @param callback 支付回调
     */
    @Override
    public void pay(Activity activity, DHPlatformPayInfo form, IDHSDKCallback callback) {
        // Only stores the activity and callback; no payment is started and no result is reported.
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public void onDestroy(Activity activity) {
        // Clearing the callback makes the anti-addiction callback ignore later events.
        mActivity = null;
        mCallback = null;
    }

    /**
     * Has three states: null means the flag has not been read yet, true means a check is pending,
     * and false means the check was done or is disabled.
     */
    private volatile Boolean isCheck;

    @Override
    public void execExtended(Activity activity, String param, IDHSDKCallback callback) {
        try {
            // A param that is not JSON is caught below and printed. A missing event_type yields an
            // empty string, which falls to default.
            JSONObject jsonObject = new JSONObject(param);
            String eventType = jsonObject.optString("event_type");
            Log.w(TAG, eventType);
            switch (eventType) {
                case "forceUpdate":
                    Log.d(TAG,"check update");
                    TapUpdate.updateGame(activity, new TapUpdateCallback() {
                        @Override
                        public void onCancel() {
                            Log.e(TAG,"cancel update");
                        }
                    });
                    break;
                case "checkLicense":
                    if (isCheck == null) {
                        // The meta-data flag is read only on the first checkLicense call.
                        isCheck = DHMetaDataUtils.getBoolean(activity, "dh_taptap_license_check");
                    }
                    // 仅检查一次，且不在启动页检查
                    if (isCheck && !activity.getClass().getSimpleName().equals("SplashActivity")) {
                        // Cleared before the check runs, so later calls skip it even if the check
                        // fails.
                        isCheck = false;
                        Log.d(TAG,"check license");
                        TapLicenseHelper.check(activity, true);
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
