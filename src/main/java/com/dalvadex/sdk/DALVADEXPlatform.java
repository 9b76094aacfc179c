/*
 * Singleton entry point that routes the game's init, login, pay, logout, account-link and
 * lifecycle calls to the login, payment and channel managers. init sets up the login manager and
 * the channel APIs once, until onDestroy clears the guard. login stores the activity and listener
 * that every later callback reports to. doLogin then picks one path: the login page, a re-check of
 * the saved login, or a guest login. The forceLogin and historyLogin flags carry the outcome of
 * one attempt into the next. link requires a saved guest login, fetches the channels already bound
 * through linkAccount, and only then opens the link screen.
 */
package com.dalvadex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.AccountBean;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.config.SecurityChecker;
import com.dalvadex.login.account.LoginCheckManager;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.channel.shanyan.ShanyanApi;
import com.dalvadex.login.channel.taptap.TapApi;
import com.dalvadex.login.channel.wechat.WechatApi;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.dialog.UnderageTipsDialog;
import com.dalvadex.login.dialog.WelcomeDialog;
import com.dalvadex.login.ui.phone.PhoneLoginActivity;
import com.dalvadex.pay.DHPaySDKHelper;
import com.dalvadex.pay.entities.PayInfo;
import com.dalvadex.pay.listening.PayListening;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DALVADEXPlatform extends BaseDALVADEXPlatform {
    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static DALVADEXPlatform instance = new DALVADEXPlatform();
    /**
     * Static guard for the one-time setup in init. onDestroy resets it, so an init after onDestroy
     * runs the whole setup again.
     */
    private static boolean initialized = false;
    /**
     * Written asynchronously by the flash-login init callbacks. showLoginPage reads it to choose
     * the quick phone login over the account list, so a login started before that callback arrives
     * sees false.
     */
    private boolean shanyanInitOk = false;
    public IDHSDKCallback mDalvadexCallback = null;
    /**
     * When true, doLogin skips the saved-login and guest paths and goes straight to the login
     * page. It is set by logout, by a failed login and by guest result code 11007, and cleared on
     * a successful login through the wrapping listener.
     */
    static boolean forceLogin = false;
    /**
     * Set only when showLoginPage opens history mode with more than one recent user, or one user
     * without forceLogin. The wrapping listener's onLoginSuccess then re-validates instead of
     * forwarding the data, and clears the flag afterwards.
     */
    private boolean historyLogin = false;

    /***
     * 底层界面弹出需要的参数
     */
    Activity mActivity;
    /**
     * The game's listener, stored by login. doLogin, loginSaved and loginAsGuest call it without a
     * null check, so login must run before any of them.
     */
    LoginListener loginListener;

    private DALVADEXPlatform() {
    }

    public static DALVADEXPlatform getInstance() {
        return instance;
    }


    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void setDALVADEXCallback(IDHSDKCallback dalvadexCallback) {
        mDalvadexCallback = dalvadexCallback;
    }

    @Override
    public void init(Activity activity) {
        // The parent init runs on every call; only the channel setup below is guarded by
        // initialized.
        super.init(activity);
        if (!initialized) {
            mActivity = activity;
            // 初始化login SDK
            LoginManager.getInstance().init(activity);
            AnalysisUtils.getInstance("", "", "").trackInit(activity, "init_launch", 0, "");
            // Flash login is set up only when its channel is enabled. Otherwise shanyanInitOk
            // stays false and showLoginPage always falls back to the account-list page.
            if (SecurityChecker.getInstance().isChannelEnabled(activity, "flashlogin")) {
                ShanyanApi.getInstance().init(activity, new MessageListener() {
                    @Override
                    public void onSuccess(int code, String result) {
                        // 初始化成功后将shanyanInitOk标志设置为true
                        shanyanInitOk = true;
                    }

                    @Override
                    public void onFail(String msg) {
                        shanyanInitOk = false;
                        DHLogger.e("000000::SDK_CLIENT_SY_INIT_FAIL", "401", DHLogJson.Json().log("msg:" + msg).toJson());
                    }
                });
            }
            QQApi.getInstance().init(activity);
            WechatApi.getInstance().init(activity);
            if (SecurityChecker.getInstance().isChannelEnabled(activity, "taptap")){
                TapApi.getInstance().init(activity);
            }
            // Set only after every channel init has been started, so a second init call does
            // nothing until onDestroy.
            initialized = true;
        }
    }

    public void doLogin(Activity activity) {
        // This starting value is never read; tryLocalLogin overwrites it before the check below.
        boolean autoLogin = true;
        boolean appOpen = HostConfig.isLoginOpen();
        if (!appOpen) {
            //显示游戏未开放登录, 回调给开发者
            loginListener.onLoginFail("当前游戏未开放登录");
        } else {
            // Wraps the game listener so the flags can change before each result is forwarded.
            // Only the login-page path uses this wrapper; the saved-login and guest paths hand
            // loginListener to the managers directly.
            LoginListener listener = new LoginListener() {
                @Override
                public void onLogoutSuccess() {
                    Log.d("onLogoutSuccess");
                    loginListener.onLogoutSuccess();
                }

                @Override
                public void onLoginSuccess(String data) {
                    Log.d("onLoginSuccess");
                    forceLogin = false;
                    String cacheDesAccount = CacheManager.getString("destroyedAccount");
                    // Writes "false" to the destroyed-account cache entry. A later single-user
                    // login page only leaves history mode when that entry is exactly "true".
                    if (cacheDesAccount != "") {
                        CacheManager.put("destroyedAccount", "false"); // 关闭销毁账号直接登录
                    }
                    LoginReturn loginReturn = DHJsonUtils.fromJson(data, LoginReturn.class);
                    // In history mode the page's data is not forwarded. loginSaved validates its
                    // account id and token with the server, without the welcome dialog, and the
                    // server's answer reaches the game listener through handleLoginResult.
                    if (historyLogin) {
                        loginSaved(loginReturn, false);
                    } else {
                        loginListener.onLoginSuccess(data);
                    }
                    historyLogin = false;
                }

                @Override
                public void onLoginFail(String msg) {
                    Log.d("onLoginFail");
                    // A failed attempt makes the next doLogin skip auto login and guest login and
                    // open the login page.
                    forceLogin = true;
                    loginListener.onLoginFail(msg);
                }

                @Override
                public void onLoginCancel() {
                    Log.d("onLoginCancel");
                    loginListener.onLoginCancel();
                }
            };
            //如果 forceLogin == true 则跳过自动登录步骤
            if (forceLogin) {
                showLoginPage(listener);
                return;
            }

            // Returns true once a saved login with a timestamp exists and its validation has
            // started. The login result then arrives later through loginSaved's callback, not from
            // this call.
            autoLogin = tryLocalLogin();
            if (! autoLogin) {
                boolean bGuest = HostConfig.isGuestLoginEnabled();
                //如果有游客权限，则游客登录
                if (bGuest) {
                    // Guest login reports to loginListener itself and does not use the wrapper
                    // built above.
                    loginAsGuest();
                } else {
                    //显示登录界面
                    showLoginPage(listener);
                }
            }
        }
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        // Every later callback, dialog and page uses this activity and listener, so each login
        // call replaces those of the previous one.
        mActivity = activity;
        loginListener = listener;
        Log.d("login mLoginListener:" + loginListener.toString());
        // 如有未成年提示，先弹窗提示
        if (!TextUtils.isEmpty(HostConfig.getUnderageTips(mActivity))) {
            UnderageTipsDialog dialog = UnderageTipsDialog.newInstance(HostConfig.getUnderageTips(mActivity));
            dialog.setDialogCallBack(new UnderageTipsDialog.DialogCallBack() {
                @Override
                public void onSuccess() {
                    doLogin(mActivity);
                }

            });
            dialog.showDialog(activity, "UnderageTipsDialog");
        } else {
            doLogin(activity);
        }
    }

    @Override
    public void pay(Activity activity, PayListening dalvadexPayCallback, PayInfo dhPayInfo) {
        // pay also updates mActivity, which link and the login paths use afterwards.
        mActivity = activity;
        DHPaySDKHelper.getInstance().OpenPay(activity, dalvadexPayCallback, dhPayInfo);
    }

    @Override
    public void logout(Activity activity) {
        Log.d("logout");
        // Forcing the next login to the page stops the saved account from logging straight back
        // in. The listener is notified only if login has stored one.
        forceLogin = true;
        if (loginListener != null) {
            loginListener.onLogoutSuccess();
        }
        LoginCheckManager.stopHeartbeat();
        // TapSDK
        if (TapApi.getInstance().isInited()) {
            AntiAddictionUIKit.leaveGame();
            Log.d("AntiAddictionUIKit.leaveGame()");
        }
    }

    /**
     * Returns null when no last login result is stored; otherwise it parses the stored JSON into a
     * LoginReturn.
     */
    private static LoginReturn getSavedLogin(Activity activity) {
        String lastLoginData = LoginManager.getLastLoginResult(activity);
        if (DHTextUtils.isEmpty(lastLoginData)) {
            return null;
        } else {
            return DHJsonUtils.fromJson(lastLoginData, LoginReturn.class);
        }
    }

    /**
     * When isAutoLogin is true, a welcome dialog shows the saved account name. The same flag is
     * passed negated as the second DHHttpCallBack argument. Network failure reports "网络异常" to the
     * game listener.
     */
    private void loginSaved(LoginReturn savedLogin, boolean isAutoLogin) {
        Log.d("account:" + savedLogin.getShowAccount());
        if (isAutoLogin) {
            WelcomeDialog dialog = WelcomeDialog.newInstance(savedLogin.getShowAccount(), "");
            dialog.setDialogCallBack(new WelcomeDialog.DialogCallBack() {
                @Override
                public void onShowComplete() {
                }
            });
            dialog.showDialog(mActivity, "autoLogin");
        }
        LoginManager.getInstance().validateToken(mActivity, savedLogin.getAccountid(), savedLogin.getToken(), new DHHttpCallBack<String>(mActivity, !isAutoLogin) {
            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                loginListener.onLoginFail("网络异常");
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject data = new JSONObject(response);
                    int resultCode = data.optInt("resultCode");
                    // For result code 11006 the datum field is replaced with the saved account id
                    // before handleLoginResult sees it. If the response cannot be parsed, it is
                    // still passed on unchanged.
                    if(resultCode == 11006){
                        data.remove("datum");
                        data.put("datum",savedLogin.getAccountid());
                        response = data.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoginManager.getInstance().handleLoginResult(mActivity, response, loginListener);
            }
        });
    }

    /**
     * A saved login with no timestamp counts the same as having no saved login, so the caller
     * falls through to guest login or the login page.
     */
    private boolean tryLocalLogin() {
        boolean autoLogin;
        Log.d("localLogin");
        AnalysisUtils.getInstance().trackLogin(mActivity);

        // 取出上次登录数据
        LoginReturn savedLogin = getSavedLogin(mActivity);
        if (savedLogin == null || DHTextUtils.isEmpty(savedLogin.getTimestamp())) {
            autoLogin = false;
        } else {
            // The assignment inside the argument both records the result and passes true, so this
            // path always shows the welcome dialog.
            loginSaved(savedLogin, autoLogin = true);
        }
        return autoLogin;
    }

    private void loginAsGuest() {
        // 游客登录
        Log.d("guestLogin mLoginListener:" + loginListener.toString());
        AnalysisUtils.getInstance().trackLogin(mActivity, "guest");
        // Network failure reports "网络异常". A reply that is not valid JSON reports "登录返回数据异常"
        // instead.
        LoginManager.getInstance().mobileUserLogin(mActivity, new DHHttpCallBack<String>(mActivity) {
            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                loginListener.onLoginFail("网络异常");
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject object = new JSONObject(response);
                    int resultCode = object.optInt("resultCode");
                    // For code 11007, forceLogin is set and doLogin runs again, which opens the
                    // login page with the wrapping listener. The same response is then still
                    // handed to handleLoginResult.
                    if (resultCode == 11007) {
                        forceLogin = true;
                        doLogin(mActivity);
                    }
                    LoginManager.getInstance().handleLoginResult(mActivity, response, loginListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginListener.onLoginFail("登录返回数据异常");
                }
            }
        });
    }

    private void showLoginPage(LoginListener listener) {
        ArrayList<UserInfo> users = (ArrayList<UserInfo>) UserInfoStore.getInstance().getRecentUsers(mActivity);
        boolean showHistory = false;
        // The page opens in list mode when there are no recent users, or when there is exactly one
        // and forceLogin is set, as after a logout or a failed login. With two or more users, or
        // one user and no forced login, the history branch below is used.
        if (users == null || users.size() == 0 || (users.size() == 1 && forceLogin)){
            Log.d("size:" + (users == null ? 0 : users.size()) + ",shanyanInitOk:" + shanyanInitOk);
            // Quick phone login is used only after flash-login init has reported success;
            // otherwise the account page opens.
            if (shanyanInitOk) {
                // 用闪验登录
                DHLogger.d("430010::SDK_CLIENT_LOGIN_SY", "401", DHLogJson.Json().log("打开闪验登录界面").toJson());
                PhoneLoginActivity.quickLogin(mActivity, listener);
            } else {
                // 用账号登录
                DHLogger.d("430020::SDK_CLIENT_LOGIN_LB", "401", DHLogJson.Json().log("打开列表登录界面").toJson());
                // In this branch a single stored user means forceLogin is set. The page opens in
                // history mode unless the destroyed-account cache holds "true". Unlike the
                // multi-user branch, historyLogin is not set, so the result is forwarded directly.
                if (users != null && users.size() == 1) {
                    Log.d("歷史登錄");
                    showHistory = true;
                    // 如果只存了一个同时loginfail == true 很大概率是注销账号
                    String cacheDesAccount = CacheManager.getString("destroyedAccount");
                    boolean isDesAccount = false;
                    // Comparing from the literal side treats a null cache value as not destroyed.
                    if("true".equals(cacheDesAccount)){
                        isDesAccount = true;
                    }
                    Log.d("check destroyAccount cache: " + isDesAccount);
                    if (isDesAccount) {
                        Log.d("注销账号首次登录");
                        showHistory = false;
                    }
                    PhoneLoginActivity.login(mActivity, showHistory, listener);
                }else {
                    Log.d("列表登錄");
                    PhoneLoginActivity.login(mActivity, showHistory, listener);
                }
            }
        } else {
            Log.d("歷史登錄");
            // Setting historyLogin here routes a success from this page through loginSaved for
            // server validation.
            showHistory = true;
            historyLogin = true;
            PhoneLoginActivity.login(mActivity, showHistory, listener);
        }

    }

    /**
     * Linking is allowed only for a saved guest login. The platforms already bound are fetched
     * first, and only after that is the link screen opened with them. Every way out reaches the
     * listener: the bind page's result, or a failure when there is no guest to bind or the bound
     * platforms cannot be fetched.
     */
    @Override
    public void link(Activity activity, LinkListener listener) {
        // The saved login is read through mActivity, which is set by init, login or pay. The
        // activity argument is used only for the toasts.
        LoginReturn result = getSavedLogin(mActivity);
        if (result == null) {
            Log.d("未登录无法绑定");
            DHUIHelper.ShowToast(activity, "无法绑定");
            if (listener != null) {
                listener.onFail("无法绑定");
            }
            return;
        }
        else if (!result.isGuest()) {
            Log.d("当前账号不是游客账号无法绑定");
            DHUIHelper.ShowToast(activity, "当前账号不是游客账号无法绑定");
            if (listener != null) {
                listener.onFail("当前账号不是游客账号无法绑定");
            }
            return;
        }

        // 先获取当前可绑定的其他平台账号
        LinkListener bindChannelListener = new LinkListener() {
            @Override
            public void onSuccess(String loginData) {
                // datum is expected to be a JSON array of account objects. Empty input, the
                // literal "null" or malformed JSON gives an empty list, or the entries parsed
                // before the error, and the link screen still opens.
                ArrayList<AccountBean> boundChannels = new ArrayList<AccountBean>();
                if(!TextUtils.isEmpty(loginData) && !"null".equals(loginData)){
                    try {
                        JSONArray array = new JSONArray(loginData);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            AccountBean accountBean = new AccountBean();
                            accountBean.account = json.optString("account");
                            accountBean.accountid = json.optString("accountid");
                            accountBean.channel = json.optString("channel");
                            boundChannels.add(accountBean);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("loginData:" + loginData);
                Log.d("accountId:" + result.getAccountid());
                Log.d("token:" + result.getToken());

                // The link screen gets the guest's account id and token with the bound list. Its
                // success, failure or cancel is forwarded to the game listener when one was given.
                PhoneLoginActivity.link(mActivity, result.getAccountid(), result.getToken(), boundChannels, new LinkListener() {
                    @Override
                    public void onSuccess(String loginData) {
                        if(listener != null){
                            listener.onSuccess(loginData);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if(listener != null){
                            listener.onFail(msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                if (listener != null) {
                    listener.onFail(msg);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        };

        // The link screen opens only from bindChannelListener.onSuccess, after the bound-channel
        // request returns code 10000.
        linkAccount(mActivity, result,bindChannelListener);

    }

    private void linkAccount(Activity activity, LoginReturn result, LinkListener bindChannelListener){
        // A null result sends no request and never calls the listener; link returns early before
        // that case can reach here.
        if (result != null) {
            LoginManager.getInstance().getBindChannel(activity, result.getAccountid(), result.getToken(), new DHHttpCallBack<String>(mActivity) {
                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    super.onFailure(error, errorNo, strMsg);
                    bindChannelListener.onFail("网络异常");
                }

                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    // An empty body fails with "接口异常", and an unparsable body with "返回数据异常".
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.optInt("resultCode");
                            String info = object.optString("resultInfo");
                            // Code 10000 forwards the datum field; any other code is a
                            // failure with resultInfo (20001 also shows it as a toast).
                            if (code == 10000) {
                                bindChannelListener.onSuccess(object.optString("datum"));
                            } else {
                                if (code == 20001) {
                                    DHUIHelper.ShowToast(activity, info);
                                }
                                bindChannelListener.onFail(info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bindChannelListener.onFail("返回数据异常");
                        }
                    } else {
                        bindChannelListener.onFail("接口异常");
                    }
                }
            });
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Each resume re-runs the login manager's init with the resumed activity.
        LoginManager.getInstance().init(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LoginCheckManager.stopHeartbeat();
        // Clearing the guard lets a new init redo the channel setup. The heartbeat stop and the
        // anti-addiction exit match what logout does.
        initialized = false;
        // TapSDK
        if (TapApi.getInstance().isInited()) {
            AntiAddictionUIKit.leaveGame();
            Log.d("AntiAddictionUIKit.leaveGame()");
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult");
        // Activity results are forwarded only to QQApi, and only once it has been initialized; no
        // other channel receives them here.
        if (QQApi.getInstance().isInited()) {
            QQApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        } else {
            Log.d("未配置qq跳过");
        }
    }
}
