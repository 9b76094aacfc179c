/*
 * Maps the game platform's login, pay, logout, exit, link, real-name and user-center calls onto
 * the DALVADEXPlatform SDK and turns the SDK's listener events into IDHSDKCallback results. The
 * single instance keeps the activity and callback from init, login, pay, logout and exit in shared
 * fields. The login listener and the pay callback read those fields when the SDK answers later.
 * Login also rewrites the SDK's login JSON and copies it into the platform's shared
 * DHPlatformLoginResult. openUserCenter reads that result together with the app id stored by init
 * to build a passport URL, which it opens in WebViewActivity. The link, linked-info and real-name
 * calls report only to the callback passed into each call.
 */
package com.dh.platform.channel.dianhunv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.platform.channel.tools.DHAntiAddictHelper;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.pay.entities.PayCallBackInfo;
import com.dalvadex.pay.entities.PayCallBackType;
import com.dalvadex.pay.entities.PayInfo;
import com.dalvadex.pay.listening.PayListening;

import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter that forwards platform calls to DALVADEXPlatform and reports results through
 * IDHSDKCallback as (action, status, message). Action codes used here: 1 login, 2 pay, 3 exit, 4
 * logout, 22 real-name form, 23 link, 24 linked info, 31 real-name check. Status is 0 for success
 * and 1 otherwise.
 */
public class DHPlatform2dianhunv2 extends IDHPlatformUnion {
    /**
     * Holds -1 until init stores dh_appId from the config bundle. openUserCenter sends it as the
     * appid query parameter, so calling that before init sends "-1".
     */
    private static int appId = -1;
    /**
     * SDK实例对象
     */
    private static DHPlatform2dianhunv2 instance = new DHPlatform2dianhunv2();

    /**
     * Set by init, login, pay, logout and exit and cleared by onDestroy. The SDK calls made by
     * those methods use this field rather than their parameter.
     */
    private Activity mActivity;

    /**
     * SDK回调接口
     */
    private IDHSDKCallback mDalvadexCallback;

    /**
     * Private, so the eagerly built object returned by getInstance is the only instance and the
     * mutable fields are shared process-wide.
     */
    private DHPlatform2dianhunv2() {
    }

    public static DHPlatform2dianhunv2 getInstance() {
        return instance;
    }

    @Override
    public String sdkVersion() {
        return "2.1.31";
    }

    /**
     * 设置回调接口
     *
     * @param dalvadexCallback
     */
    @Override
    public void setDALVADEXCallback(IDHSDKCallback dalvadexCallback) {
        mDalvadexCallback = dalvadexCallback;
    }

    private DHPlatformGameUserInfo gameUserInfo = null;

    @Override
    public void setGameUserInfo(Activity activity, String type,
                                DHPlatformGameUserInfo gameUserInfo) {
        this.gameUserInfo = gameUserInfo;
        if (type.equals(DHPlatformGameUserInfo.CREATE_ROLE)
                || type.equals(DHPlatformGameUserInfo.LOGIN_GAME)
                || type.equals(DHPlatformGameUserInfo.LEVEL_UP)) {

        } else if (type.equals(DHPlatformGameUserInfo.EXIT_GAME)) {

        }
    }

    /**
     * 初始化
     */
    @Override
    public void init(Activity activity, IDHSDKCallback dalvadexCallback) {
        // Every entry point overwrites mActivity and mDalvadexCallback, so SDK listeners report to
        // whichever callback was registered most recently.
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
        // Bundle.getInt returns 0 when dh_appId is absent, so a missing key stores 0, not -1.
        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        appId = bundle.getInt("dh_appId");

        //隐私协议通知
        if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
            // The app configuration is initialised only once the privacy notice has been confirmed
            // and cached as the string "true"; comparing from the constant side treats a missing
            // value as unconfirmed.
            ConfigManager.initApp(mActivity);
        }
        // The SDK is initialised before its callback is set, and (0, 0, "init ok") is reported
        // synchronously right after, without waiting for any SDK result.
        DALVADEXPlatform.getInstance().init(mActivity);

        DALVADEXPlatform.getInstance().setDALVADEXCallback(mDalvadexCallback);

        // 回调初始化成功结果
        mDalvadexCallback.onDALVADEXResult(0,
                0, "init ok");
    }

    /**
     * 登陆
     */
    @Override
    public void login(Activity activity,
                      final IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
        // Throws NullPointerException if dalvadexCallback is null.
        Log.d("login:" + dalvadexCallback.toString());

        // The listener reads the mDalvadexCallback field, not the final parameter, so it reports
        // to whatever callback is current when the SDK answers.
        DALVADEXPlatform.getInstance().login(mActivity, new LoginListener() {
            @Override
            public void onLogoutSuccess() {
                // logout() in this class sends nothing itself; the (4, 0) result comes from this
                // listener, which exists once login has been called.
                mDalvadexCallback.onDALVADEXResult(4,
                        0,
                        "logout");
            }

            @Override
            public void onLoginSuccess(String loginData) {
                Log.d("onLoginSuccess:" + loginData);
                String result = "";
                // Rewrites the SDK payload so the game sees strings: a numeric logintype of 10
                // becomes "LoginType_Quick_Visitor" and any other value becomes
                // "LoginType_Common". A nested userinfo is flattened to its JSON text. Example:
                // {"logintype":10,"userinfo":{"a":1}} becomes
                // {"logintype":"LoginType_Quick_Visitor","userinfo":"{\"a\":1}"}. An exception in
                // either step falls back to the raw loginData.
                try {
                    result = loginData;
                    JSONObject jobj = DHJsonUtils.fromJson(result);
                    if (jobj.has("logintype")) {
                        if (jobj.optInt("logintype") == 10) {
                            //快速登陆
                            jobj.remove("logintype");
                            jobj.put("logintype", "LoginType_Quick_Visitor");
                        } else {
                            jobj.remove("logintype");
                            jobj.put("logintype", "LoginType_Common");
                        }
                        result = jobj.toString();
                    }
                    // Works on the same object as the logintype step, so the string rebuilt here
                    // carries both rewrites.
                    if (jobj.has("userinfo")) {
                        try {
                            Object userinfo = jobj.get("userinfo");
                            if (userinfo != null) {
                                String info = userinfo.toString();
                                jobj.remove("userinfo");
                                jobj.put("userinfo", info);

                                result = jobj.toString();
                            }
                        } catch (Exception e) {
                            Log.d(e.toString());
                            result = loginData;
                        }
                    }
                } catch (Exception e) {
                    Log.d(e.toString());
                    result = loginData;
                }
                Log.e("result:" + result + ",mDalvadexCallback:" + mDalvadexCallback.toString());
                // The rewritten text is parsed again. optString yields "" for any missing key, so
                // absent fields reach the login result as empty strings.
                JSONObject loginDataObj = DHJsonUtils.fromJson(result);
                String uid = loginDataObj.optString("accountid");
                String uname = loginDataObj.optString("account");
                String token = loginDataObj.optString("token");
                String loginType = loginDataObj.optString("logintype");
                String region = loginDataObj.optString("region");
                String timestamp = loginDataObj.optString("timestamp");
                String sign = loginDataObj.optString("sign");
                String userinfo = loginDataObj.optString("userinfo");

                //回传Result给游戏
                DHPlatformLoginResult dalvadexResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
                // The shared login result is cleared and refilled, so openUserCenter reads this
                // login's values. guestid and mobileinfo are set to "" here.
                dalvadexResult.clear();
                dalvadexResult.token = token;
                dalvadexResult.logintype = loginType;
                dalvadexResult.guestid = "";
                dalvadexResult.mobileinfo = "";
                dalvadexResult.account = uname;
                dalvadexResult.accountid = uid;
                dalvadexResult.timestamp = timestamp;
                dalvadexResult.sign = sign;
                dalvadexResult.region = region;
                dalvadexResult.userinfo = userinfo;
                // The game receives the rewritten JSON text; the DHPlatformLoginResult is only the
                // shared copy.
                DHPlatform2dianhunv2.this.mDalvadexCallback.onDALVADEXResult(
                        1,
                        0, result);
            }

            @Override
            public void onLoginFail(String msg) {
                // Failure and cancel both carry status 1; only the message, "cancel" or the SDK's
                // text, tells them apart.
                DHPlatform2dianhunv2.this.mDalvadexCallback.onDALVADEXResult(
                        1,
                        1,
                        msg);
            }

            @Override
            public void onLoginCancel() {
                DHPlatform2dianhunv2.this.mDalvadexCallback.onDALVADEXResult(
                        1,
                        1,
                        "cancel");
            }
        });
    }

    @Override
    public void link(Activity activity, final IDHSDKCallback callback) {
        // The result goes to the callback given here (the platform's, which records the linked
        // info); the bind page opens over the activity given here.
        DALVADEXPlatform.getInstance().link(activity, new LinkListener() {

            @Override
            public void onSuccess(String loginData) {
                callback.onDALVADEXResult(23, 0, loginData);
            }

            @Override
            public void onFail(String msg) {
                callback.onDALVADEXResult(23, 1, msg);
            }

            @Override
            public void onCancel() {
                callback.onDALVADEXResult(23, 1, "cancel");
            }
        });
    }

    /**
     * What the logged-in user is bound to, from the account server: (24, 0, JSON array of
     * {channel, accountid, account}) when something is bound, (24, 1, "未绑定") when nothing is,
     * (24, 1, why) when it cannot be told.
     */
    @Override
    public void queryLinkedInfo(Activity activity, final IDHSDKCallback callback) {
        // Uses the SDK's cached last login rather than the platform's login result. If that text
        // does not parse, the method answers (24, 1, "未登录") without a network call.
        JSONObject login = DHJsonUtils.fromJson(LoginManager.getLastLoginResult(activity));
        if (login == null) {
            callback.onDALVADEXResult(24, 1, "未登录");
            return;
        }
        LoginManager.getInstance().getBindChannel(activity, login.optString("accountid"), login.optString("token"),
                new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String body) {
                // super runs first so DHHttpCallBack's own handling happens before the result is
                // reported.
                super.onSuccess(body);
                JSONObject answer = DHJsonUtils.fromJson(body);
                // A resultCode other than 10000 is reported with resultInfo even when datum is
                // present. After that check, an empty datum array is treated the same as a missing
                // one.
                JSONArray linked = answer == null ? null : answer.optJSONArray("datum");
                if (answer == null || answer.optInt("resultCode") != 10000) {
                    callback.onDALVADEXResult(24, 1, answer == null ? "返回数据异常" : answer.optString("resultInfo"));
                } else if (linked == null || linked.length() == 0) {
                    callback.onDALVADEXResult(24, 1, "未绑定");
                } else {
                    callback.onDALVADEXResult(24, 0, linked.toString());
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // Every transport failure collapses to one message; errorNo and strMsg go only to
                // super.
                callback.onDALVADEXResult(24, 1, "网络异常");
            }
        });
    }

    /** Whether the logged-in user has a real name: (31, 0|1, {"isRealNameAuth", "isAdult"}). */
    @Override
    public void checkRealName(Activity activity, IDHSDKCallback callback) {
        // The cached last-login JSON is passed as text, and the helper reports to the callback
        // given here.
        DHAntiAddictHelper.getInstance().checkRealName(activity, LoginManager.getLastLoginResult(activity), callback);
    }

    /** The real-name form for the logged-in user: (22, 0|1, {"isRealNameAuth", "isAdult"}). */
    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback callback) {
        DHAntiAddictHelper.getInstance().realNameAuth(activity, LoginManager.getLastLoginResult(activity), callback);
    }


    /**
     * SDK充值
     */
    @Override
    public void pay(Activity activity, DHPlatformPayInfo dalvadexPayInfo, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;

        Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
        // openPay defaults to true, so a config without the key leaves paying on. A value of false
        // ends with (2, 1) before any PayInfo is built.
        boolean openPay = bundle.getBoolean("openPay", true);
        if (!openPay) {
            mDalvadexCallback.onDALVADEXResult(2,
                    1, "充值系统已关闭");
            return;
        }
        // This local reads dh_appId again and shadows the static field, so pay does not depend on
        // init having stored it.
        int appId = bundle.getInt("dh_appId");
        int mainChannel = bundle.getInt("dh_mainchannel");
        int secoChannel = bundle.getInt("dh_secochannel");

        PayInfo info = new PayInfo();
        // Area id, price and region are turned into text by appending "", since PayInfo takes them
        // as strings.
        String areaId = dalvadexPayInfo.getAreaId() + "";
        String uid = dalvadexPayInfo.getUid();
        String roleId = dalvadexPayInfo.getRoleId();
        String price = dalvadexPayInfo.getPrice() + "";

        info.setAppId(appId);
        info.setAreaId(areaId);
        info.setUserId(uid);
        info.setRoleId(roleId);
        info.setPrice(price);
        info.setProId(dalvadexPayInfo.getProId());
        info.setProName(dalvadexPayInfo.getProName());
        info.setMemo(dalvadexPayInfo.getMemo());
        info.setMainChannel(mainChannel);
        info.setSecoChannel(secoChannel);
        info.setCurrency(dalvadexPayInfo.getCurrency());
        info.setRegion(dalvadexPayInfo.getRegion() + "");
        info.setRemark(dalvadexPayInfo.getRemark());

        // A new DALVADEXPayCallback is made for each call. It reports through the
        // mDalvadexCallback field, so a callback set later by another entry point receives this
        // payment's result.
        DALVADEXPlatform.getInstance().pay(mActivity, new DALVADEXPayCallback(), info);
    }

    /**
     * 登出
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
        // No result is sent here; a (4, 0) can arrive only through the listener created in login.
        DALVADEXPlatform.getInstance().logout(mActivity);
    }

    /**
     * 退出，两秒内再按一次才真正退出
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback dalvadexCallback) {
        mActivity = activity;
        mDalvadexCallback = dalvadexCallback;
        // A press more than 2000 ms after the previous one only records the time and shows a
        // toast; a press within 2000 ms reports (3, 0). Example: presses at t=0 and t=1500 exit.
        // Presses at t=0 and t=2500 show the toast twice.
        if ((System.currentTimeMillis() - mExitPressTime) > 2000) {
            mExitPressTime = System.currentTimeMillis();
            DHUIHelper.ShowToast(mActivity, "再按一次将退出游戏");
            return;
        }
        mDalvadexCallback.onDALVADEXResult(3,
                0, "exit game");
    }


    /**
     * Starts at 0, so the first exit call always takes the toast branch, because the current time
     * is far beyond 2000 ms.
     */
    private long mExitPressTime = 0;// 上次按下退出的时间

    @Override
    public void onDestroy(Activity activity) {
        // Both fields are cleared; the SDK's onDestroy gets the activity being destroyed. Any SDK
        // callback arriving after this point has no callback to report to.
        mActivity = null;
        mDalvadexCallback = null;
        DALVADEXPlatform.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passed through unchanged; this class handles no request codes itself.
        DALVADEXPlatform.getInstance().onActivityResult(activity, requestCode,
                resultCode, data);
    }


    /**
     * 充值结果回调
     */
    private class DALVADEXPayCallback extends PayListening {

        @Override
        public void OnSuccess(PayCallBackInfo callBackInfo) {
            super.OnSuccess(callBackInfo);
            // PayCallBackGame gives (2, 0, SDK result text), PayGiveUpOrder gives (2, 1, "give up
            // order") and PayFailure gives (2, 1, SDK text). Any other callback type sends nothing
            // to the game.
            if (callBackInfo.getCallBackType() == PayCallBackType.PayCallBackGame) {
                try {
                    JSONObject result = new JSONObject(callBackInfo.getResult());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDalvadexCallback.onDALVADEXResult(2,
                        0, callBackInfo.getResult());
            } else if (callBackInfo.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
                mDalvadexCallback.onDALVADEXResult(2,
                        1, "give up order");
            } else if (callBackInfo.getCallBackType() == PayCallBackType.PayFailure) {
                mDalvadexCallback.onDALVADEXResult(2,
                        1, callBackInfo.getResult());
            }
        }

        @Override
        public void OnFailure(int errorNo, String strMsg) {
            super.OnFailure(errorNo, strMsg);
            // Only strMsg reaches the game; errorNo goes only to super.
            mDalvadexCallback.onDALVADEXResult(2,
                    1, strMsg);
        }

    }


    @Override
    public void openUserCenter(Activity activity) {
        // Reads the shared login result that the login listener filled.
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String userid = "";
        String username = "";
        if (result.logintype == "LoginType_Quick_Visitor") {
            userid = result.guestid;
            username = result.mobileinfo;
        } else {
            userid = result.accountid;
            username = result.account;
        }
        String token = result.token;

        // ConcurrentHashMap rejects null values with NullPointerException. These puts sit outside
        // the try, so a null field in the login result throws out of this method.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
        params.put("appid", appId + "");
        params.put("userid", userid);
        params.put("username", username);
        params.put("token", token);
        params.put("logintype", result.logintype);

        try {
            // An optional JSON string is cached under "openUserCenter". Its areaId is added as a
            // parameter, and a page value of "phone" adds rd: the bind-phone path, URL-encoded and
            // then lowercased. Example: "/usercenter/TelBind.aspx" becomes
            // "%2Fusercenter%2FTelBind.aspx" and then "%2fusercenter%2ftelbind.aspx". If areaId or
            // page is missing, getString throws; the catch logs it and no page opens.
            String param = CacheManager.getString("openUserCenter");
            if (!TextUtils.isEmpty(param)) {
                JSONObject json = new JSONObject(param);
                params.put("areaId", json.getString("areaId"));
                String page = json.getString("page");
                String rd = "";
                if ("phone".equals(page)) {
                    rd = "/usercenter/TelBind.aspx";
                    rd = URLEncoder.encode(rd, "UTF-8");
                    rd = rd.toLowerCase();
                    params.put("rd", rd);
                }
            }

            Intent intent = new Intent(activity, WebViewActivity.class);
            // The passport URL with its query string is handed to WebViewActivity as an extra.
            // Only rd was encoded above; the other values go in raw.
            intent.putExtra(WebViewActivity.EXTRA_URL, getUrlWithQueryString(DHUrl.passportUrl(activity), params));
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("openUserCenter exception:" + e.toString());
        }
    }

    /**
     * Appends "?" and then key=value pairs joined by "&", in the map's iteration order, with no
     * URL encoding. A null or empty map returns the url unchanged. Example: url "u" with {appid=5}
     * gives "u?appid=5". The count check stops a trailing "&" after the last pair.
     */
    public static String getUrlWithQueryString(String url, ConcurrentHashMap<String, String> params) {
        StringBuilder newUrl = new StringBuilder();
        newUrl.append(url);
        if (params != null && params.keySet().size() > 0) {
            newUrl.append("?");
            Set<String> keys = params.keySet();
            int count = 0;
            for (String key : keys) {
                newUrl.append(key);
                newUrl.append("=");
                newUrl.append(params.get(key));

                if (count != keys.size() - 1) {
                    newUrl.append("&");
                }
                count++;
            }
        }
        return newUrl.toString();
    }
}
