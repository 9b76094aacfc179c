/*
 * Wraps the account HTTP calls of the login SDK and the handling of their replies, reached through
 * the single instance from getInstance. Most request methods build a ConcurrentHashMap of form
 * fields, usually holding the app id from the framework's config bundle, and post it to a host
 * from HostConfig, leaving the reply to the caller's DHHttpCallBack. Password login and account
 * binding first fetch an RSA key from the server and encrypt the password, posting only from
 * inside that callback. A successful login is saved as a formatted JSON string under the
 * preference key loginResult and as a UserInfo record, and the nickname, avatar and bound-channel
 * readers fall back to that saved string. handleLoginResult branches on the result code into
 * saving plus LoginCheckManager, an activation dialog, or a cancel-logoff confirmation.
 */
package com.dalvadex.login.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dalvadex.login.dialog.ActivationCodeDialog;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.config.SecurityChecker;
import com.dalvadex.login.common.db.UserInfoStore;
import com.dalvadex.login.common.db.entities.UserInfo;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.dialog.AlertDialog;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.security.PublicKey;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public final class LoginManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares
     * retryCount and initialized.
     */
    private static LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    private LoginManager() {
    }

    public interface LoginResultCallback {
        int DEFAULT_CODE = 101;

        boolean onCheck(String url);
    }

    /**
     * Retries left for initSdk. Starting at 3, a run of failures from the first call makes four
     * requests (the first plus three retries) before a failure stops triggering another.
     */
    private int retryCount = 3;
    /**
     * Set only by a successful init reply; once true, initSdk returns without sending anything.
     */
    private boolean initialized = false;
    private static int spareFlag = 1;
    private static int spareCounter = 0;

    private static int getMode(Context context) {
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        return bundle.getInt("dh_mode");
    }

    /**
     * Bundle.getInt returns 0 when dh_appId is absent, so the appid field then carries "0" rather
     * than failing.
     */
    public static int getAppId(Context context) {
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        return bundle.getInt("dh_appId");
    }

    /**
     * Bundle.getString returns null when dh_regCode is absent, and the callers put this value into
     * a ConcurrentHashMap, which throws NullPointerException for a null value.
     */
    public static String getInviteCode(Context context) {
        Bundle bundle = DHFramework.getInstance().getConf(context).DATA;
        return bundle.getString("dh_regCode");
    }

    private static ConcurrentHashMap<String, String> buildBaseParams() {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("sdkversion", "2.3.5");
        return params;
    }

    /**
     * Same as initSdk with useHttp false, so the https URL is used as built.
     */
    public final void init(Context context) {
        initSdk(context, false);
    }

    public final void initSdk(final Context context, final boolean useHttp) {
        if (initialized) {
            return;
        }
        DHLogger.d("000000::SDK_CLIENT_DHV2_INIT", "401", DHLogJson.Json()
                .log("sdkInit").toJson());
        final String url;
        // The init URL carries the SDK version 2.3.5, the same value sent as nativeversion in the
        // OAuth calls.
        String baseSdkUrl = HostConfig.getApiHost(context);
        url = baseSdkUrl + "/api/SDKInits/GetVoucher/2.3.5";
        final String send;
        if (useHttp) {
            send = url.replace("https", "http");
        } else {
            send = url;
        }
        Log.d("sdkInit:" + send);
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // The body is null, so only the URL is posted; the reply is logged and not otherwise read.
        DHHttpUtils.post(context, send, null, new DHHttpCallBack<String>(context, false) {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                Log.d(responseBody);

                // Marks success so later init or initSdk calls return at once.
                initialized = true;
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                super.onFailure(error, errorno, strMsg);
                Log.d(strMsg);
                DHLogger.e("000000::SDK_CLIENT_DHV2_INIT_FAIL", "401",
                        DHLogJson.Json().log("sdkInit onFailure:url" + send + "errorNo|"
                                        + errorno + "|strMsg" + strMsg).toJson());
                // Retries recursively with the same scheme choice; the depth is bounded by
                // retryCount, which is never refilled here.
                if (retryCount != 0) {
                    retryCount--;
                    initSdk(context, useHttp);
                }
            }
        });
    }

    /**
     * Sends the captcha validate string as a JSON body to the YDun endpoint. checkSecurity calls
     * this from the captcha onValidate callback and treats resultCode 10000 in the reply as a
     * pass.
     */
    public static void validateYDun(Context context, String dataJson, DHHttpCallBack<?> callback) {
        String baseSdkUrl = HostConfig.getApiHost(context);
        String url = baseSdkUrl + "/api/YDun/Validate";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("validate", dataJson);
        Log.d("url:" + url);

        DHHttpUtils.postJson(context, url, params, callback);
    }

    /**
     * 游戏用户登陆接口
     */
    public final void mobileUserLogin(Context ctx, DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Guest login keyed by the device MD5 instead of a user name. The channel ids come from
        // dh_mainchannel and dh_secochannel, which Bundle.getInt reads as 0 when they are absent.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 获取配置文件
        Bundle config = DHFramework.getInstance().getConf(ctx).DATA;
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "mobileuserlogin");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        // 游戏ID
        params.put("appid", getAppId(ctx) + "");
        // 渠道ID
        params.put("mainChannel", config.getInt("dh_mainchannel") + "");
        params.put("secondChannel", config.getInt("dh_secochannel") + "");

        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 使用验证码绑定手机
     */
    public final void bindMobileByCode(Context ctx, String guestId, String token, String mobile,
                                       String phoneCode, DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Binds a mobile number to the guest account named by guestId and token, using an SMS
        // code. Every string argument must be non-null because ConcurrentHashMap rejects null
        // values.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "mobilecodebind");
        params.put("guestid", guestId);
        params.put("token", token);
        // 设备码
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        // 游戏ID
        params.put("appid", getAppId(ctx) + "");
        //验证码
        params.put("phonecode", phoneCode);
        //手机号码
        params.put("mobile", mobile);

        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 使用帐号绑定手机
     */
    public final void bindUserAccount(final Context ctx, final String guestId, final String token,
                                      final String userName, String userPwd,
                                      final DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // url and params are final so that the encryption callback below can still use them after
        // this method has returned.
        final String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "mobileuserbind");
        params.put("guestid", guestId);
        params.put("token", token);
        // 设备码
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        // 游戏ID
        params.put("appid", getAppId(ctx) + "");

        // The plain password is never put in the map: username and userpwd are added only once
        // encryptPassword hands back the encrypted text, and only then is the request posted. An
        // encryption failure goes to the caller's onFailure and nothing is sent to the bind
        // endpoint.
        instance.encryptPassword(ctx, userPwd, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String pwd) {
                params.put("username", userName);
                params.put("userpwd", pwd);
                // post请求
                DHHttpUtils.post(ctx, url, params, callback);
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                Log.d("RSA 加密失败");
                callback.onFailure(error, errorno, strMsg);
            }
        });


    }

    public final void getBindChannel(Context ctx, String guestId, String token,
                                     DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Asks which channels are bound to the guest account; the reply goes to callback
        // unchanged.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "getbindchannel");
        // 游戏ID
        params.put("appid", getAppId(ctx) + "");
        params.put("guestid", guestId);
        params.put("token", token);

        // post请求
        DHHttpUtils.post(ctx, url, params, callback);
    }

    public final void flashLogin(Context ctx, String flashToken,
                                 DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "getbindchannel");
        // 设备码
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        params.put("flashtoken", flashToken);
        // The map already holds action getbindchannel from above; a second put on the same key
        // replaces it, so the request is sent with action flashlogin.
        params.put("action", "flashlogin");
        // 游戏ID
        params.put("appid", getAppId(ctx) + "");

        // post请求
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * RSA加密算法,对密码进行加密
     */
    private void encryptPassword(Context context, final String passwordStr,
                                 final DHHttpCallBack<String> callback) {
        // Fetches the RSA public key from GetRSANE with an empty form, encrypts the password with
        // it, and hands the encrypted text to callback.onSuccess. The failure paths below all end
        // in callback.onFailure.
        String baseSdkUrl = HostConfig.getApiHost(context);
        String url = baseSdkUrl + "/api/Sign/GetRSANE";

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        DHHttpUtils.post(context, url, params, new DHHttpCallBack<String>(context) {
            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                super.onFailure(error, errorno, strMsg);
                Log.d("errorNo:" + errorno + "|msg:" + strMsg);
                callback.onFailure(error, errorno, strMsg);
            }

            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);
                try {
                    // The key arrives as a JSON string under datum; optString gives "" if the
                    // field is missing, and parsePublicKey then decides whether a key can be
                    // built.
                    JSONObject root = new JSONObject(responseBody);
                    String datum = root.optString("datum");
                    PublicKey pubKey = parsePublicKey(datum);

                    if (pubKey != null) {
                        String encryptPwd = encryptWithKey(passwordStr, pubKey);
                        if (encryptPwd == null) {
                            // Calls this anonymous callback's own onFailure, so the caller sees
                            // error null, errno -1 and an empty message, the same as for a missing
                            // key or bad JSON.
                            onFailure(null, -1, "");
                        } else if (callback != null) {
                            callback.onSuccess(encryptPwd);
                        }
                    } else {
                        onFailure(null, -1, "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(null, -1, "");
                }
            }
        });
    }

    /**
     * 快速注册接口OAuthSDK绑定账号
     */
    public final <T> void oauthBindAccount(Context ctx, String cpdata, int channel,
                                           String guestId, String token, DHHttpCallBack<T> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Binds a third-party channel account to the guest. cpdata carries the channel's receipt,
        // and mainChannel and secondChannel are sent empty here, unlike mobileUserLogin.
        String url = baseSdkUrl + "/DALVADEX/Action_UserLogin.aspx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("nativeversion", "2.3.5");
        params.put("action", "oauthbindaccount");
        //渠道标识
        params.put("channel", String.valueOf(channel));
        //游戏ID
        params.put("appid", getAppId(ctx) + "");
        //回执内容
        params.put("cpdata", cpdata);
        //备注内容
        params.put("memo", "");
        params.put("invitecode", getInviteCode(ctx));
        params.put("token", token);
        //用户ID
        params.put("guestid", guestId);
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        // 渠道ID
        params.put("mainChannel", "");
        params.put("secondChannel", "");
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 快速注册接口OAuthSDK登录
     */
    public final <T> void oauthLogin(Context ctx, String token, int channel,
                                     DHHttpCallBack<T> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Uses the same endpoint as oauthBindAccount but with an empty action. The token argument
        // goes into cpdata, while the token and guestid fields are sent empty.
        String url = baseSdkUrl + "/DALVADEX/Action_UserLogin.aspx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("nativeversion", "2.3.5");
        params.put("action", "");
        //渠道标识
        params.put("channel", String.valueOf(channel));
        //游戏ID
        params.put("appid", getAppId(ctx) + "");
        //回执内容
        params.put("cpdata", token);
        //备注内容
        params.put("memo", "");
        params.put("invitecode", getInviteCode(ctx));
        //第3方账号回执内容
        params.put("token", "");
        //用户ID
        params.put("guestid", "");
        params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(ctx));
        // 渠道ID
        params.put("mainChannel", "");
        params.put("secondChannel", "");
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 账号登录接口
     */
    public final <T> void accountLogin(final Context context,
                                       final String name, String pwd,
                                       final DHHttpCallBack<T> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(context);
        final String url = baseSdkUrl + "/Native/AjaxLoginHandler_v3.ashx";
        // The parameters are built inside the success callback, so the login request leaves only
        // after the RSA key has been fetched and the password encrypted. The callback's pwd
        // parameter shadows the plain one and holds the encrypted text.
        instance.encryptPassword(context, pwd, new DHHttpCallBack<String>(context) {
            @Override
            public void onSuccess(String pwd) {
                ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

                // 游戏id
                params.put("appid", getAppId(context) + "");
                //用户名
                params.put("username", name);
                //用户密码
                params.put("userpwd", pwd);
                // post请求
                DHHttpUtils.post(context, url, params, callback);
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                // On encryption failure the caller's callback hears of the error first, then a
                // 网络异常 toast is shown.
                Log.d("RSA 加密失败");
                callback.onFailure(error, errorno, strMsg);
                DHUIHelper.ShowToast(context, "网络异常");
            }
        });
    }

    /**
     * 账号注册接口
     */
    public final <T> void accountRegister(Context ctx, String name, String pwd,
                                          DHHttpCallBack<T> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));

        // 服务器地址
        String baseSdkUrl = HostConfig.getRegisterHost(ctx);
        // Goes to the register host, not the login host.
        String url = baseSdkUrl + "/Native/AjaxRegSDKHandler.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "accountreg");
        params.put("appid", getAppId(ctx) + "");
        params.put("username", name);
        // Unlike accountLogin, the password is sent as an MD5 hash from DHSecurityUtils rather
        // than RSA-encrypted, so no key request comes first.
        params.put("userpwd", DHSecurityUtils.getMd5(pwd));

        params.put("invitecode", getInviteCode(ctx));
        // post请求
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 重置用户密码接口
     */
    public final void resetPassword(final Context context,
                                    String name, String userpwd,
                                    String token, final MessageListener listener) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // 服务器地址
        String baseSdkUrl = HostConfig.getRegisterHost(context);
        // Uses the register host's handler with action resetpwd.
        String url = baseSdkUrl + "/Native/AjaxRegSDKHandler.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "resetpwd");
        params.put("appid", getAppId(context) + "");
        params.put("account", name);
        // userpwd is sent exactly as the caller passes it; no hashing or encryption is applied in
        // this method.
        params.put("userpwd", userpwd);
        params.put("token", token);
        // post请求
        DHHttpUtils.post(context, url, params, new DHHttpCallBack<String>(context) {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);

                // An empty body reports 接口异常, unparseable JSON reports 解析失败 and a network error
                // reports 网络异常; every other outcome goes through onSuccess.
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject root = new JSONObject(responseBody);
                        int resultCode = root.optInt("resultCode");
                        String resultInfo = root.optString("resultInfo");

                        // Both branches call listener.onSuccess with the real code, so the
                        // listener must check resultCode itself; only non-10000 codes also show
                        // resultInfo as a toast.
                        if (resultCode == 10000) {
                            listener.onSuccess(resultCode, resultInfo);
                        } else {
                            DHUIHelper.ShowToast(context, resultInfo);
                            listener.onSuccess(resultCode, resultInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail("解析失败");
                    }
                } else {
                    listener.onFail("接口异常");
                }
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                super.onFailure(error, errorno, strMsg);
                listener.onFail("网络异常");
            }
        });
    }

    /**
     * 手机验证码登录
     */
    public final void phoneCodeLogin(Context ctx, String userName, String phoneCode,
                                     DHHttpCallBack<?> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Logs in with a mobile number and SMS code; userName is sent as the mobile field.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "phonecodelogin");
        params.put("appid", getAppId(ctx) + "");
        params.put("mobile", userName);
        params.put("phonecode", phoneCode);
        // post请求
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 校验手机和验证码是否合法
     */
    public final void verifyPhoneCode(final Context context, String name, String code,
                                      final MessageListener listener) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // 服务器地址
        String baseSdkUrl = HostConfig.getRegisterHost(context);
        String url = baseSdkUrl + "/Native/AjaxRegSDKHandler.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "vailphonecode");
        params.put("appid", getAppId(context) + "");
        params.put("account", name);
        params.put("phonecode", code);
        // post请求
        DHHttpUtils.post(context, url, params, new DHHttpCallBack<String>(context) {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);

                // Empty body reports 接口异常 and unparseable JSON reports 解析失败, as in resetPassword.
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject root = new JSONObject(responseBody);
                        int resultCode = root.optInt("resultCode");
                        String resultInfo = root.optString("resultInfo");

                        if (resultCode != 10000) {
                            DHUIHelper.ShowToast(context, resultInfo);
                        }

                        // The listener gets datum, not resultInfo, for every code: a non-10000
                        // reply shows resultInfo as a toast and still reaches onSuccess with its
                        // code and datum.
                        String datum = root.optString("datum");
                        listener.onSuccess(resultCode, datum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail("解析失败");
                    }
                } else {
                    listener.onFail("接口异常");
                }
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                super.onFailure(error, errorno, strMsg);
                listener.onFail("网络异常");
            }
        });
    }

    /**
     * 请求发送下验证码
     */
    public final void sendPhoneCode(final Context context, String name, final String type,
                                    final MessageListener listener) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(context);
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "sendphonecode");
        params.put("appid", getAppId(context) + "");
        // 是否选用参数类型修改密码
        if ("chpwd".equals(type)) {
            //服务器地址
            baseSdkUrl = HostConfig.getRegisterHost(context);
            url = baseSdkUrl + "/Native/AjaxRegSDKHandler.ashx";
            params.put("account", name);
        } else {
            params.put("mobile", name);
            params.put("type", type);
        }
        // post请求
        DHHttpUtils.post(context, url, params, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String responseBody) {
                super.onSuccess(responseBody);

                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject root = new JSONObject(responseBody);
                        int resultCode = root.optInt("resultCode");
                        String resultInfo = root.optString("resultInfo");
                        String datum = root.optString("datum");

                        // Outcomes: 10000 shows a sent-code toast, then onSuccess with datum for
                        // chpwd or resultInfo otherwise. 12010 is a success only for chpwd, where
                        // onSuccess(12010, datum) is called with no toast; for other types it is a
                        // failure with a toast. Any other code calls onFail and shows resultInfo.
                        if (resultCode == 10000) {
                            DHUIHelper.ShowToast(context, "验证码发送成功，请注意查看信息！");
                            if ("chpwd".equals(type)) {
                                listener.onSuccess(resultCode, datum);
                            } else {
                                listener.onSuccess(resultCode, resultInfo);
                            }
                        } else if (resultCode == 12010) {
                            if ("chpwd".equals(type)) {
                                listener.onSuccess(resultCode, datum);
                            } else {
                                listener.onFail(resultInfo);
                                DHUIHelper.ShowToast(context, resultInfo);
                            }
                        } else {
                            listener.onFail(resultInfo);
                            DHUIHelper.ShowToast(context, resultInfo);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onFail("解析失败");
                    }
                } else {
                    // An empty body reports 接口异常 without a toast.
                    listener.onFail("接口异常");
                }
            }

            @Override
            public void onFailure(Throwable error, int errorno, String strMsg) {
                super.onFailure(error, errorno, strMsg);
                // On network failure the listener hears 网络异常 while the toast shown to the user
                // says 网络请求超时.
                listener.onFail("网络异常");
                DHUIHelper.ShowToast(context, "网络请求超时");
            }
        });
    }

    /**
     * 校验token合法性
     */
    public final void validateToken(Context ctx, String accountid, String token,
                                    DHHttpCallBack<?> callback) {
        Log.v("do valitoken");
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Sends the account id and token for the server to check; the reply is left to callback.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";
        // 构造请求参数
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "valitoken");
        params.put("appid", getAppId(ctx) + "");
        params.put("accountid", accountid);
        params.put("token", token);
        // post请求
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 激活账号
     */
    private void activateAccount(final Context ctx, String accountId, String seq,
                                 DHHttpCallBack<?> callback) {
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Sends the account id together with seq under action activateaccount.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "activateaccount");
        params.put("appid", getAppId(ctx) + "");
        params.put("accountid", accountId);
        params.put("seq", seq);
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 取消账号注销
     */
    public final void cancelLogoff(Context ctx, String accountid, String token,
                                   DHHttpCallBack<?> callback) {
        String baseSdkUrl = HostConfig.getLoginHost(ctx);
        // Called from CancelLogoffListener on the onSuccess path of the 11035 alert;
        // CancelLogoffCallback handles the reply.
        String url = baseSdkUrl + "/Native/AjaxQuickLoginSDK.ashx";

        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "cancellogoff");
        params.put("appid", getAppId(ctx) + "");
        params.put("accountid", accountid);
        params.put("token", token);
        DHHttpUtils.post(ctx, url, params, callback);
    }

    /**
     * 实名认证状态检查
     */
    public final void checkRealNameAuth(Context context, String token, String accid,
                                        DHHttpCallBack<?> callback) {
        // 服务器地址
        String baseSdkUrl = HostConfig.getLoginHost(context);
        // Real-name status is queried on a Wbsrv page of the login host, not through the
        // AjaxQuickLoginSDK handler.
        String url = baseSdkUrl + "/Wbsrv/Check_Login_RealNameAuth.aspx";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();

        params.put("action", "gettokenauthnative");
        params.put("appid", getAppId(context) + "");
        params.put("token", token);
        params.put("accountid", accid);
        DHHttpUtils.post(context, url, params, callback);
    }

    /**
     * 进行实名认证校验
     */
    public final void verifyIdCard(Context context, String name, String idcard, String userid,
                                   String token, DHHttpCallBack<?> callback) {
        Log.d("session_id:" + CacheManager.getString("session_id"));
        // 服务器地址
        String baseSdkUrl = HostConfig.getRegisterHost(context);
        // Sends the name and ID card number with the user's id and token to the register host's
        // idcard action.
        String url = baseSdkUrl + "/Native/AjaxRegSDKHandler.ashx";
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("action", "idcard");
        params.put("appid", getAppId(context) + "");
        params.put("acName", name);
        params.put("acCard", idcard);
        params.put("userid", userid);
        params.put("token", token);

        DHHttpUtils.post(context, url, params, callback);
    }

    /**
     * 解析公钥
     */
    private static PublicKey parsePublicKey(String data) {
        // Returns null when data does not give a JSONObject or when getPublicKey returns null;
        // modulusKey and exponentKey are each passed with radix 16, and a missing field reaches
        // getPublicKey as "".
        PublicKey pubKey = null;
        JSONObject keyJson = DHJsonUtils.fromJson(data);

        if (keyJson != null) {
            final String modulus = keyJson.optString("modulusKey");
            String exponent = keyJson.optString("exponentKey");
            pubKey = DHSecurityUtils.RSAUtils.getPublicKey(modulus, 16, exponent, 16);

            if (pubKey != null) {
                DHSecurityUtils.RSAUtils.printPublicKeyInfo(pubKey);
            }
        }

        return pubKey;
    }

    /**
     * 根据秘钥加密密码字串
     *
     * @return 加密后的数据
     */
    private static String encryptWithKey(String passwordStr, PublicKey pubKey) {
        // Encrypts the password bytes with padding and turns the result into text with
        // byteToHexString. A null byte result gives null, which encryptPassword treats as a
        // failure.
        byte[] bytes = DHSecurityUtils.RSAUtils.encryptDataWithPadding(
                DHTextUtils.stringToByte(passwordStr), pubKey);
        String encryptData = null;

        if (bytes != null) {
            encryptData = DHTextUtils.byteToHexString(bytes);
        }

        return encryptData;
    }

    private static void reservedHook2() {
    }

    /**
     * 格式化登录接口返回
     * 将登录的userinfo从JSONObject转换为String类型
     *
     * @param loginReturnData .   原始的登录结果
     * @return 转化处理后的登录结果, 如果源数据不包含"userinfo", 则直接返回源数据
     * 异常处理时同样将原始的登录结果返回
     */
    public static String formatLoginResult(String loginReturnData) {
        // Any exception, including a NullPointerException should fromJson return null, is caught
        // and logged, and the input is returned unchanged.
        try {
            JSONObject sourceData = DHJsonUtils.fromJson(loginReturnData);

            // Example: {"userinfo":{"nickname":"a"}} becomes {"userinfo":"{\"nickname\":\"a\"}"},
            // the nested object replaced by its own JSON text. A userinfo that is already a string
            // is put back as the same text, so a second call leaves the data unchanged.
            if (sourceData.has("userinfo")) {
                try {
                    Object userInfoObj = sourceData.get("userinfo");

                    if (userInfoObj != null) {
                        String userInfo = userInfoObj.toString();
                        // remove and then put leaves a single userinfo key that holds the string
                        // form.
                        sourceData.remove("userinfo");
                        sourceData.put("userinfo", userInfo);
                        loginReturnData = sourceData.toString();
                    }
                } catch (Exception e) {
                    Log.d(e.toString());
                }
            }
        } catch (Exception e) {
            Log.d(e.toString());
        }

        return loginReturnData;
    }

    /**
     * 保存上次登录的内容
     *
     * @param context     上下文环境
     * @param loginResult 登录返回的内容
     */
    public final boolean saveLoginResult(Context context,
                                         String loginResult) {
        // Formatting first means the stored userinfo is normally text, a form that
        // getUserInfoField also accepts.
        loginResult = formatLoginResult(loginResult);
        Log.d("save login info : " + loginResult);
        // Returns the result of the preference write. The key loginResult is shared with
        // getLastLoginResult, getBindChannels and getUserInfoField.
        return DHSPUtils.getInstance(context).setString("loginResult", loginResult);
    }

    /**
     * 查询上次登录的内容
     *
     * @param context 上下文环境
     */
    public static String getLastLoginResult(Context context) {
        // Returns "" when nothing has been saved yet.
        String loginResult = DHSPUtils.getInstance(context)
                .getString("loginResult", "");
        Log.d("query last login info: " + loginResult);
        return loginResult;
    }

    /**
     * 查询此用户已经绑定的渠道
     *
     * @param context 上下文环境
     */
    public static JSONArray getBindChannels(Context context, String tempLoginResult) {
        try {
            // An empty or null argument falls back to the saved login result.
            if (DHTextUtils.isEmpty(tempLoginResult)) {
                tempLoginResult = DHSPUtils.getInstance(context).getString("loginResult", "");
            }

            JSONObject jObj = new JSONObject(tempLoginResult);
            JSONArray array = jObj.optJSONArray("bindChannel");

            // bindChannel may come as a JSON array or as a string holding one, e.g. "[1,2]". When
            // the key is missing, optString gives "", new JSONArray fails, and the method returns
            // null.
            if (array == null) {
                array = new JSONArray(jObj.optString("bindChannel"));
            }

            return array;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("解析失败");
        }

        return null;
    }

    /**
     * 获取用户信息中的一个字段，不存在则返回空
     *
     * @param loginJsonStr 登录成功或者自动登录成功返回的json数据，如果传空、或者null，SDK则会读取保存的最近一次登录结果
     * @param key          字段key,不存在可返回空串。
     */
    private static String getUserInfoField(Context context, String loginJsonStr, String key) {
        // Returns "" on any parse error or missing key. userinfo is read either as a nested object
        // or, after formatLoginResult, as a string holding JSON.
        String reStr = "";
        try {
            if (DHTextUtils.isEmpty(loginJsonStr)) {
                loginJsonStr = DHSPUtils.getInstance(context).getString("loginResult", "");
            }

            JSONObject jObj = new JSONObject(loginJsonStr);
            JSONObject tmpJObj = jObj.optJSONObject("userinfo");

            if (tmpJObj != null) {
                reStr = tmpJObj.optString(key, reStr);
            } else {
                reStr = new JSONObject(jObj.optString("userinfo")).optString(key, reStr);
            }

            // optString renders a JSON null as the text "null"; that text is mapped to "" so
            // callers see a single empty value.
            if ("null".equals(reStr)) {
                reStr = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("解析失败");
        }

        return reStr;
    }

    /**
     * 从保存的最近一次登录结果中获取用户昵称，不存在则返回空
     */
    public final String getNickname(Context context) {
        // The empty loginJsonStr makes getUserInfoField read the saved result, so this reflects
        // the last saved login.
        return getUserInfoField(context, "", "nickname");
    }

    /**
     * 从保存的最近一次登录结果中获取用户头像地址，不存在则返回空
     */
    public final String getHeadImgUrl(Context context) {
        return getUserInfoField(context, "", "headimgurl");
    }

    /**
     * 清除上次登录的内容
     *
     * @param context 上下文环境
     */
    private boolean clearLoginResult(Context context) {
        // Stores an empty login result through saveLoginResult; formatLoginResult returns input it
        // cannot parse unchanged, so the saved value is "".
        return saveLoginResult(context, "");
    }


    /**
     * 按配置的验证规则进行安全校验
     */
    public final void checkSecurity(final Context ctx, final MessageListener listener) {
        // An empty rule name, geetest and any unknown name call onSuccess(0, ...) at once without
        // a check; only captcha runs one, and its outcome arrives later through the captcha
        // listener.
        String check = SecurityChecker.getSecurityName();

        if (TextUtils.isEmpty(check)) {
            Log.d("check:默认通过");
            listener.onSuccess(0, "默认通过");
        } else {
            if (check.equals("geetest")) {
                Log.e("check");
                listener.onSuccess(0, "geetest 默认通过");
            } else if (check.equals("captcha")) {
                // The captcha runs in intelligent no-sense mode with debug on; its outcome arrives
                // through the listener built below.
                final CaptchaConfiguration myConfiguration = new CaptchaConfiguration.
                        Builder(). //ID 必填
                        captchaId("YOUR_CAPTCHA_ID")
                        .debug(true). //打开调试开关
                mode(CaptchaConfiguration.ModeType.MODE_INTELLIGENT_NO_SENSE).
                        listener(new CaptchaListener() {
                            @Override
                            public void onReady() {
                                Log.i("captcha 验证码准备完毕");
                            }

                            @Override
                            public void onValidate(String result, String
                                    validate,
                                                   String message) {
                                Log.i("验证成功: "
                                        + "校验码" + validate + " 错误信息:" + message);
                                // The client-side validate string is confirmed by the server, and
                                // only resultCode 10000 there counts as a pass, reported as
                                // onSuccess(0, 验证通过).
                                LoginManager.validateYDun(ctx, validate, new DHHttpCallBack<String>(ctx) {
                                    @Override
                                    public void onSuccess(String responseBody) {
                                        super.onSuccess(responseBody);
                                        Log.d(responseBody);

                                        try {
                                            JSONObject root = new JSONObject(responseBody);
                                            int resultCode = root.optInt("resultCode");

                                            if (resultCode == 10000) {
                                                listener.onSuccess(0, "验证通过");
                                            } else {
                                                listener.onFail("验证失败");
                                            }
                                        } catch (Exception e) {
                                            listener.onFail("验证失败");
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable error, int errorno, String strMsg) {
                                        super.onFailure(error, errorno, strMsg);
                                        Log.d(strMsg);
                                        listener.onFail("验证失败");
                                    }
                                });
                            }

                            @Override
                            public void onError(int code, String
                                    message) {
                                Log.d("验证出错，错误码："
                                        + code + " 错误信息：" + message);
                                // A captcha error fails the check with the same 验证失败 text as a
                                // server rejection.
                                listener.onFail("验证失败");
                            }

                            @Override
                            public void onClose(Captcha.CloseType
                                                        closeType) {
                                // A user close fails the check and a verify-success close passes
                                // it; a loading (TIP) close only logs and leaves the outcome to
                                // the other callbacks.
                                if (closeType == Captcha.CloseType.
                                        USER_CLOSE) {
                                    Log.d("用户关闭验证码");
                                    listener.onFail("验证失败");
                                } else if (closeType == Captcha.CloseType
                                        .VERIFY_SUCCESS_CLOSE) {
                                    Log.d("校验通过，流程自动关闭");
                                    listener.onSuccess(0, "默认通过");
                                } else if (closeType == Captcha.CloseType
                                        .TIP_CLOSE) {
                                    Log.d("loading关闭");
                                }
                            }
                        }).
                build(ctx);
                // init must receive the configuration before validate starts the check.
                Captcha.getInstance().init(myConfiguration).validate();
            } else {
                Log.d("check:不存在的验证规则 , 通过");
                listener.onSuccess(0, "不存在的验证规则 , 通过");
            }
        }
    }

    /**
     * 处理账号绑定结果并回调给游戏
     */
    public final void handleLinkResult(Activity activity, String loginResultData,
                                       LinkListener l) {
        // With a null listener nothing is parsed or saved; the call only logs.
        if (l != null) {
            try {
                JSONObject loginReturnObj = new JSONObject(loginResultData);
                int resultCode = loginReturnObj.optInt("resultCode");
                String resultInfo = loginReturnObj.optString("resultInfo");
                String datum = loginReturnObj.optString("datum");

                // Formatting turns a nested userinfo object into text before it is saved or handed
                // on.
                datum = LoginManager.formatLoginResult(datum);
                Log.e("callbackGameLinkResult:" + datum);
                // The LoginReturn is built before the result code is checked but used only on
                // 10000.
                LoginReturn loginReturn = DHJsonUtils.fromJson(datum, LoginReturn.class);

                // On 10000 the formatted datum is saved as the last login and as a UserInfo
                // record, then given to the link listener.
                if (resultCode == 10000) {
                    //登陆成功，缓存上次登录状态
                    LoginManager.getInstance().saveLoginResult(activity, datum);
                    LoginManager.saveUserInfo(activity, loginReturn);
                    l.onSuccess(datum);
                } else {
                    DHUIHelper.ShowToast(activity, resultInfo);
                    // Any other code shows resultInfo and reports it as the failure reason.
                    l.onFail(resultInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                l.onFail("返回数据异常");
            }
        } else {
            Log.e("linkListener is null");
        }
    }

    /**
     * 处理登录结果并回调给游戏
     */
    public final void handleLoginResult(final Activity activity, String loginResultData,
                                        final LoginListener l) {
        Log.d("callbackGame loginListener:" + l);

        try {
            // Parsing happens only inside this check, so the catch below can only run when l is
            // non-null.
            if (l != null) {
                JSONObject loginReturnObj = new JSONObject(loginResultData);
                int resultCode = loginReturnObj.optInt("resultCode");
                String resultInfo = loginReturnObj.optString("resultInfo");

                Log.d("callbackGameLoginResult:" + loginReturnObj.optString("datum"));
                String datum = loginReturnObj.optString("datum");
                // datum is formatted here and again before LoginCheckManager; the second pass
                // leaves it unchanged because userinfo is already a string.
                datum = LoginManager.formatLoginResult(datum);
                Log.e("callbackGameLoginResult:" + datum);

                switch (resultCode) {
                    // Success: save the last login and the UserInfo record, then let
                    // LoginCheckManager pre-process the login before the game hears of it.
                    case 10000: //登陆成功，缓存上次登录状态
                        LoginManager.getInstance().saveLoginResult(activity, datum);
                        final LoginReturn loginReturn = DHJsonUtils.fromJson(datum, LoginReturn.class);
                        LoginManager.saveUserInfo(activity, loginReturn);
                        // 登陆返回预处理
                        LoginCheckManager.getInstance()
                                .handleLogin(LoginManager.formatLoginResult(datum), l);
                        break;
                    // Not activated: the activation dialog decides. Its success runs the same save
                    // and handleLogin steps as 10000, using the datum held in finalDatum, and its
                    // failure reports 账号未激活.
                    case 11004: //用户未激活
                        Log.d(DALVADEXPlatform.getInstance().getActivity().toString());
                        Log.d(activity.toString());
                        LoginReturn ret = DHJsonUtils.fromJson(datum, LoginReturn.class);
                        final String finalDatum = datum;
                        ActivationCodeDialog activationCodeDialog = ActivationCodeDialog.
                                newInstance(ret);
                        activationCodeDialog.setDialogCallBack(new ActivationCodeDialog.DialogCallBack() {
                            @Override
                            public void onSuccess() {
                                //登陆成功，缓存上次登录状态
                                LoginManager.getInstance().saveLoginResult(activity, finalDatum);
                                LoginManager.saveUserInfo(activity, ret);
                                // 登陆返回预处理
                                LoginCheckManager.getInstance()
                                        .handleLogin(LoginManager.formatLoginResult(finalDatum), l);
                            }

                            @Override
                            public void onFail() {
                                l.onLoginFail("账号未激活");
                            }
                        });
                        // Shown on the platform's activity, while the save steps use the activity
                        // passed in.
                        activationCodeDialog.showDialog(DALVADEXPlatform.getInstance().getActivity(), "activationCode");
                        break;
                    // Pending-logoff review: the alert hands the choice to CancelLogoffListener,
                    // which can ask the server to cancel the logoff and finish the login through
                    // CancelLogoffCallback. datum is passed on unsaved; it is saved only if the
                    // cancel request succeeds.
                    case 11035: //用户处于注销审核期
                        Log.d(resultInfo);
                        AlertDialog cancelLogoffDialog = AlertDialog.newInstance("注意",
                                "当前账号正处于注销审核期，进行登录将取消注销申请，是否继续登录", "取消", "继续");
                        cancelLogoffDialog.setMessageListener(new CancelLogoffListener(this, datum, activity, l,cancelLogoffDialog));
                        cancelLogoffDialog.
                                showDialog(DALVADEXPlatform.getInstance().getActivity(), "AlertDialog");
                        break;
                    // Code 11006 shows a toast asking for a manual login, deletes the stored user
                    // entry matched by datum, clears the saved login result and reports failure,
                    // in that order.
                    case 11006:
                        DHUIHelper.ShowToast(activity, "自动登录失败，需要您手动重新登录");
                        UserInfoStore.getInstance().
                                deleteUser(activity, datum);
                        LoginManager.getInstance().saveLoginResult(activity, "");
                        l.onLoginFail(resultInfo);
                        break;

                    // Any other code shows resultInfo and reports it as the failure reason.
                    default:
                        Log.d("code:" + resultCode + "|msg:" + resultInfo);
                        DHUIHelper.ShowToast(activity, resultInfo);
                        l.onLoginFail(resultInfo);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached only with a non-null l, so this call cannot hit a null listener.
            l.onLoginFail("返回数据异常");
        }
    }

    private static void reservedHook() {
    }

    /**
     * 将登陆的Bean保存为UserInfo
     */
    public static boolean saveUserInfo(Activity activity, LoginReturn login) {
        // A null login throws NullPointerException at this first getter.
        String uid = login.getAccountid();

        String uname = login.getAccount();
        String token = login.getToken();
        int loginType = login.getLoginTypeCode();
        String accountView = login.getShowAccount();

        Log.d("add User, uid:" + uid + ", uname:" + uname +
                ", loginType:" + loginType + ", accountView:" + accountView);

        // The record copies id, account, token, login type and display account from the login
        // reply, stamped with the current time in milliseconds; the method returns whether
        // UserInfoStore saved it.
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setUname(uname);
        userInfo.setToken(token);
        userInfo.setTime(System.currentTimeMillis());
        userInfo.setLoginType(loginType);
        userInfo.setAccountView(accountView);

        return UserInfoStore.getInstance().
                saveUser(activity, userInfo);
    }
}
