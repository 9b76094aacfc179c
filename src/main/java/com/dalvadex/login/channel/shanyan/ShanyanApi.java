/*
 * Wraps the one-key phone login SDK (OneKeyLoginManager) in a single shared instance. init()
 * configures the SDK from the framework's conf bundle and, once the SDK reports back, pre-fetches
 * the phone info, caching it as JSON in phoneInfo. The getters read that cache and return an empty
 * string until a pre-fetch with code 1022 has been parsed. doLogin() opens the authorization page
 * and, on code 1000, posts the returned token to the account server. The HTTP callbacks report
 * through the loginListener field.
 */
package com.dalvadex.login.channel.shanyan;

import android.app.Activity;
import android.os.Bundle;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanyanApi {
    /**
     * Created eagerly at class load; with the private constructor, getInstance always returns this
     * one object, so phoneInfo and loginListener are shared by every caller.
     */
    private static ShanyanApi instance = new ShanyanApi();

    public static ShanyanApi getInstance() {
        return instance;
    }

    private ShanyanApi() {

    }

    /**
     * Written only by the pre-fetch callback in init. It stays null until then and is reset to
     * null if the result is not valid JSON. A failed pre-fetch leaves the earlier value in place.
     */
    JSONObject phoneInfo;
    LoginListener loginListener;

    public void init(Activity activity, final MessageListener messageListener) {
        Log.d("闪验初始化开始");
        Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
        // The SDK debug flag follows the "dh_log" entry of the conf bundle and is off when that
        // key is absent.
        boolean debug = bundle.getBoolean("dh_log", false);
        OneKeyLoginManager.getInstance().setDebug(debug);
        String appId = bundle.getString("sy_appId", "YOUR_SHANYAN_APP_ID");
        OneKeyLoginManager.getInstance().init(
                activity, appId, new InitListener() {
                    @Override
                    public void getInitStatus(int code, String result) {
                        Log.d("闪验初始化结束： " + "code=" + code + ", result=" + result);
                        Log.d("闪验预取号开始");
                        // The pre-fetch starts inside the init callback whatever init's code was,
                        // so success or failure is decided only by the pre-fetch code below.
                        OneKeyLoginManager.getInstance().getPhoneInfo(
                                new GetPhoneInfoListener() {
                                    @Override
                                    public void getPhoneInfoStatus(int code, String result) {
                                        Log.d("闪验预取号结束：" + "code=" + code + ", result=" + result);
                                        // Only 1022 counts as success. Any other code passes the
                                        // raw result to onFail and does not touch phoneInfo.
                                        if (code != 1022) {
                                            //预取号失败
                                            messageListener.onFail(result);
                                        } else {
                                            // phoneInfo is parsed before the listener is told, so
                                            // getters called from onSuccess see this number.
                                            try {
                                                phoneInfo = new JSONObject(result);
                                            } catch (JSONException e) {
                                                // A malformed result clears the cache, so every
                                                // getter returns "", yet onSuccess below still
                                                // fires.
                                                phoneInfo = null;
                                                new DHException(e).log();
                                            }
                                            messageListener.onSuccess(code, result);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Maps the cached carrier code to a display name. For example, "CMCC" gives 中国移动. A missing
     * cache, a missing key (optString gives "") or any other code leaves res as "".
     */
    public String getTelecom() {
        String res = "";
        if (phoneInfo != null) {
            switch (phoneInfo.optString("telecom")) {
                case "CMCC":
                    res = "中国移动";
                    break;
                case "CUCC":
                    res = "中国联通";
                    break;
                case "CTCC":
                    res = "中国电信";
                    break;
            }
        }
        return res;
    }

    public String getProtocolUrl() {
        // optString returns "" for an absent key, so a missing cache and a missing field both
        // yield an empty string.
        return phoneInfo == null ? "" : phoneInfo.optString("protocolUrl");
    }


    public String getNumber() {
        return phoneInfo == null ? "" : phoneInfo.optString("number");
    }

    public String getProtocolName() {
        return phoneInfo == null ? "" : phoneInfo.optString("protocolName");
    }

    /**
     * Stores the listener on the instance, so a later call replaces it and the HTTP callbacks
     * report to whichever listener is current then.
     */
    public void doLogin(final Activity activity, LoginListener loginListener) {
        Log.d("闪验拉起授权开始");
        this.loginListener = loginListener;
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {
            @Override
            public void getLoginTokenStatus(int code, String result) {
                // Per its log text this is the user backing out; it is only logged, and no
                // listener callback fires.
                if (code == 1011) {
                    Log.d("闪验拉起授权结果：用户点击返回，" + "code=" + code + ", result=" + result);
                } else if (code == 1000) {
                    // result 内含登录 token，不写入日志
                    Log.d("闪验拉起授权结果：成功获取登录，" + "code=" + code);
                    // Stays "" if result is not valid JSON or has no "token" key, and the request
                    // below is still sent with that empty value.
                    String flashtoken = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        flashtoken = jsonObject.optString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalysisUtils.getInstance().trackLogin(activity, "flashlogin");

                    Log.d("闪验拉起星桥登录");
                    DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(activity) {
                        @Override
                        public void onSuccess(String t) {
                            // super runs first so the framework's own handling happens before the
                            // listener; the null check reads the field as it is when the response
                            // arrives.
                            super.onSuccess(t);
                            if(ShanyanApi.this.loginListener!=null){
                                ShanyanApi.this.loginListener.onLoginSuccess(t);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if(ShanyanApi.this.loginListener!=null){
                                // Every HTTP failure is reported with the same fixed message;
                                // errorNo and strMsg are not passed on.
                                ShanyanApi.this.loginListener.onLoginFail("网络异常");
                            }
                        }
                    };
                    String url = HostConfig.getBaseUrl(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
                    params.put("action", "getbindchannel");
                    // The device is identified to the server by the MD5 value from DHDeviceUtils.
                    params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
                    params.put("flashtoken", flashtoken);
                    params.put("action", "flashlogin");
                    params.put("appid", "" + LoginManager.getAppId(activity));
                    // The post is asynchronous, so getLoginTokenStatus returns before either
                    // callback runs.
                    DHHttpUtils.post(activity, url, params, callBack);
                } else {
                    Log.d("闪验拉起授权结果：失败获取登录，" + "code=" + code + ", result=" + result);
                    loginListener.onLoginFail("闪验拉起授权token失败");
                }
            }
        });
    }

}
