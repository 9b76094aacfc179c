/*
 * Drives TapTap login and account binding through a single shared instance. init() reads
 * taptap_client_id from the conf bundle, sets up TapLoginHelper and the anti-addiction UI kit, and
 * registers loginResultCallback. login() or link() starts TapTap authorization. On success the
 * callback starts the anti-addiction check with the user's unionid. When that check reports 500,
 * the current token and profile go to loginCheck, which posts them as an OAuth login or, while
 * linking, binds them to the last logged-in account. mActivity, loginListener, linkListener and
 * linking are shared across these steps, and each login or link call overwrites them.
 */
package com.dalvadex.login.channel.taptap;

import android.app.Activity;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.google.gson.JsonObject;
import com.tapsdk.antiaddiction.AntiAddictionKit;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.Map;

public class TapApi {
    private static TapApi instance = new TapApi();

    public static TapApi getInstance() {
        return instance;
    }

    private TapApi() {

    }

    /**
     * Returns a fixed string; the TapTap SDK is not queried.
     */
    public String sdkVersion() {
        return "3.0.10";
    }

    /**
     * Becomes true only after all three SDK setup calls in init return without an exception.
     */
    private boolean inited = false;

    public boolean isInited() {
        return inited;
    }

    Activity mActivity;

    public void init(Activity activity) {
        Log.d("初始化 Taptap SDK");
        mActivity = activity;
        String clientId = DHFramework.getInstance().getConf(mActivity).DATA.getString("taptap_client_id", "");
        // With no client id nothing is set up and inited stays false, so every later login() calls
        // init again.
        if (DHTextUtils.isEmpty(clientId)) {
            inited = false;
            Log.d("未配置 Taptap SDK 跳过");
        } else {
            try {
                TapLoginHelper.init(mActivity, clientId);
                AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
                        .enablePaymentLimit(false)//付费限制 false关闭
                        .enableOnLineTimeLimit(false)
                        .showSwitchAccount(true)//是否在 FloatView 显示 【切换账号】按钮
                        .build();
                AntiAddictionUIKit.init(activity, clientId, config, new AntiAddictionUICallback() {
                    @Override
                    public void onCallback(int code, Map<String, Object> extras) {
                        if (code == 500) {
                            // 防沉迷通过：进入游戏并向服务端校验 TapTap 账号
                            AntiAddictionUIKit.enterGame();
                            Log.d("AntiAddictionUIKit.enterGame()");

                            // Token and profile are read from the SDK at this point rather than
                            // passed along from onLoginSuccess, so they reflect whichever session
                            // is current when the check passes.
                            AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
                            Profile profile = TapLoginHelper.getCurrentProfile();
                            Log.d("kid=" + accessToken.kid);
                            Log.d("mac_algorithm=" + accessToken.mac_algorithm);
                            loginCheck(accessToken.access_token, accessToken.kid, accessToken.mac_algorithm, accessToken.mac_key, profile);
                        } else if (code == 1000) {
                            // 退出 TapTap 登录并登出平台账号
                            TapLoginHelper.logout();
                            DALVADEXPlatform.getInstance().logout(mActivity);
                        } else if (code == 1095) {
                            Log.d("防沉迷未成年允许游戏弹窗");
                        } else if (code == 1030) {
                            Log.d("防沉迷未成年玩家无法进行游戏");
                        } else if (code == 9002) {
                            Log.d("防沉迷实名认证过程中点击了关闭实名窗");
                        } else if (code == 1001) {
                            // Handled the same as 1000: both the TapTap session and the platform
                            // account are logged out.
                            TapLoginHelper.logout();
                            DALVADEXPlatform.getInstance().logout(mActivity);
                        }
                    }
                });
                // The callback field is assigned when the instance is constructed, so it is
                // already set here even though it is declared further down.
                TapLoginHelper.registerLoginCallback(loginResultCallback);
                inited = true;
            } catch (Exception e) {
                Log.d("Taptap SDK 异常跳过");
                inited = false;
            }
        }
    }

    /**
     * 调用用户登录接口后的回调监听
     */
    private TapLoginHelper.TapLoginResultCallback loginResultCallback = new TapLoginHelper.TapLoginResultCallback() {

        @Override
        public void onLoginSuccess(AccessToken token) {
            Log.d("TapTap authorization succeed");
            Profile profile = TapLoginHelper.getCurrentProfile();
            // The unionid becomes the anti-addiction user identifier; loginCheck later sends it to
            // the server as well.
            String useridentifier = profile.getUnionid();
            AntiAddictionUIKit.startup(mActivity, true, useridentifier);
        }

        @Override
        public void onLoginCancel() {
            Log.d("TapTap authorization cancelled");
            // During link() loginListener is null, so a cancel there reaches only linkListener.
            if (loginListener != null) {
                loginListener.onLoginFail("TapTap authorization cancelled");
            }
            if (linking && linkListener != null) {
                linkListener.onCancel();
            }
        }

        @Override
        public void onLoginError(AccountGlobalError error) {
            Log.d("TapTap authorization failed. cause: " + error.getMessage());
            if (loginListener != null) {
                loginListener.onLoginFail("TapTap authorization failed. cause: " + error.getMessage());
            }
            if (linking && linkListener != null) {
                linkListener.onFail("TapTap authorization failed. cause: " + error.getMessage());
            }
        }
    };

    public void login(Activity activity, final LoginListener loginListener) {
        mActivity = activity;
        this.loginListener = loginListener;
        // A login never binds; link() sets the flag again after this call.
        linking = false;
        if (!inited) {
            // Lazily initialises when init was never called or failed. startTapLogin is reached
            // even if this attempt fails too.
            init(mActivity);
        }
        TapLoginHelper.startTapLogin(mActivity, "public_profile");
    }

    LoginListener loginListener;

    private boolean linking = false;

    LinkListener linkListener;

    public void link(Activity activity, LinkListener linkListener) {
        this.mActivity = activity;
        this.linkListener = linkListener;
        // Passing null as the listener makes loginCheck skip the OAuth login. linking is set only
        // after login() returns, because login() clears it.
        login(mActivity, null);
        linking = true;
    }

    public void loginCheck(String token, String kid, String mac_algorithm, String mac_key, Profile profile) {
        // Builds the payload shared by the login and bind requests: the TapTap token fields, the
        // profile fields and the age limit from AntiAddictionKit as a string.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("access_token", token);
        jsonObject.addProperty("kid", kid);
        jsonObject.addProperty("mac_algorithm", mac_algorithm);
        jsonObject.addProperty("mac_key", mac_key);
        jsonObject.addProperty("name", profile.getName());
        jsonObject.addProperty("avatar", profile.getAvatar());
        jsonObject.addProperty("openid", profile.getOpenid());
        jsonObject.addProperty("unionid", profile.getUnionid());
        jsonObject.addProperty("ageRange", String.valueOf(AntiAddictionKit.currentUserAgeLimit()));
        jsonObject.addProperty("sdkVersion", "3");
        // Only a plain login has a listener here; in link mode this block is skipped and only the
        // bind below runs.
        if (loginListener != null) {
            AnalysisUtils.getInstance().trackLogin(mActivity, "taptap");
            LoginManager.getInstance().oauthLogin(mActivity, jsonObject.toString(), 3029, new DHHttpCallBack<String>(mActivity) {
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Any network failure reaches the listener as the fixed message 网络异常.
                    if (loginListener != null) {
                        loginListener.onLoginFail("网络异常");
                    }
                }

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(t);
                    }
                }
            });
        }
        if (linking && linkListener != null) {
            // Binding needs a stored previous login. If none exists nothing is sent, and
            // linkListener is never called for this attempt.
            String userInfo = LoginManager.getLastLoginResult(mActivity);
            if (!DHTextUtils.isEmpty(userInfo)) {
                LoginReturn loginReturn = DHJsonUtils.fromJson(userInfo, LoginReturn.class);
                // The account id and token from that stored login identify which platform account
                // the TapTap identity is bound to.
                LoginManager.getInstance().oauthBindAccount(mActivity, jsonObject.toString(), 3029, loginReturn.getAccountid(), loginReturn.getToken(),
                        new DHHttpCallBack<String>(mActivity) {
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (linkListener != null) {
                                    linkListener.onFail("网络异常");
                                }
                            }

                            @Override
                            public void onSuccess(String t) {
                                super.onSuccess(t);
                                // The raw response and the listener go to
                                // LoginManager.handleLinkResult, which decides how the result is
                                // reported.
                                LoginManager.getInstance().handleLinkResult(mActivity, t, linkListener);
                            }
                        });
            }
        }
    }

}
