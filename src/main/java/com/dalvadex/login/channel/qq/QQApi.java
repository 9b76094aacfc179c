package com.dalvadex.login.channel.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.google.gson.JsonObject;
import com.tencent.qqsignin.QQSignIn;

import org.json.JSONObject;

/**
 * QQ sign-in of the account SDK (login and link), like WechatApi and TapApi.
 * <p>
 * The QQ app id is config {@code qq_appId} (read as text, so a numeric id works too) and the
 * account server's channel id for QQ is config {@code qq_channelId} (default 1128). A login hands
 * the QQ credential to the server as an oauth login and gives the raw reply to the listener's
 * onLoginSuccess (the login page passes it to {@code LoginManager.handleLoginResult}); a link binds
 * the QQ credential to the saved account with {@code oauthbindaccount} and reports through
 * {@code LoginManager.handleLinkResult}. Each request keeps its own listener, so a link never turns
 * a later login into a bind.
 */
public class QQApi {

    private static final QQApi INSTANCE = new QQApi();

    private static final int DEFAULT_CHANNEL_ID = 1128;

    private QQSignIn qqSignIn;
    private String appId;
    private int channelId = DEFAULT_CHANNEL_ID;
    private boolean inited = false;

    private QQApi() {
    }

    public static QQApi getInstance() {
        return INSTANCE;
    }

    /**
     * Reads qq_appId and qq_channelId. Without an app id QQ sign-in stays off (isInited false).
     */
    public void init(Activity activity) {
        Log.d("初始化 QQ SDK");
        Bundle conf = DHFramework.getInstance().getConf(activity).DATA;
        Object id = conf.get("qq_appId");
        appId = id == null ? "" : String.valueOf(id).trim();
        channelId = conf.getInt("qq_channelId", DEFAULT_CHANNEL_ID);
        qqSignIn = DHTextUtils.isEmpty(appId) ? null : QQSignIn.create(appId, activity);
        inited = qqSignIn != null;
        if (inited) {
            Log.d("初始化 QQ appid:" + appId + ",qqChannelId:" + channelId);
        } else {
            Log.d("未配置 QQ SDK 跳过");
        }
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * The QQ sign-in answers through the listener given to login, not through an activity result,
     * so there is nothing to hand on here; the call is only logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("QQ onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
    }

    public void login(final Activity activity, final LoginListener loginListener) {
        if (!signInReady(activity)) {
            if (loginListener != null) {
                loginListener.onLoginFail("未配置QQ登录");
            }
            return;
        }
        qqSignIn.login(activity, new QQSignIn.Listener() {
            @Override
            public void onComplete(JSONObject response) {
                String cpdata = buildCpdata(response);
                if (cpdata == null) {
                    if (loginListener != null) {
                        loginListener.onLoginFail("QQ授权数据异常");
                    }
                    return;
                }
                AnalysisUtils.getInstance().trackLogin(activity, "qq");
                LoginManager.getInstance().oauthLogin(activity, cpdata, channelId, new DHHttpCallBack<String>(activity) {
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (loginListener != null) {
                            loginListener.onLoginFail("网络异常");
                        }
                    }

                    @Override
                    public void onSuccess(String body) {
                        super.onSuccess(body);
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(body);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                Log.d("QQ authorization failed: " + code + " " + message);
                if (loginListener != null) {
                    loginListener.onLoginFail("QQ授权失败：" + message);
                }
            }

            @Override
            public void onCancel() {
                Log.d("QQ authorization cancelled");
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }
            }
        });
    }

    /**
     * Binds QQ to the account saved by the last login (usually the guest). Without a saved account
     * the link fails at once.
     */
    public void link(final Activity activity, final LinkListener linkListener) {
        if (!signInReady(activity)) {
            if (linkListener != null) {
                linkListener.onFail("未配置QQ登录");
            }
            return;
        }
        String saved = LoginManager.getLastLoginResult(activity);
        final LoginReturn account = DHTextUtils.isEmpty(saved) ? null : DHJsonUtils.fromJson(saved, LoginReturn.class);
        if (account == null || DHTextUtils.isEmpty(account.getAccountid())) {
            Log.e("QQ link: no saved account");
            if (linkListener != null) {
                linkListener.onFail("请先登录账号");
            }
            return;
        }
        qqSignIn.login(activity, new QQSignIn.Listener() {
            @Override
            public void onComplete(JSONObject response) {
                String cpdata = buildCpdata(response);
                if (cpdata == null) {
                    if (linkListener != null) {
                        linkListener.onFail("QQ授权数据异常");
                    }
                    return;
                }
                LoginManager.getInstance().oauthBindAccount(activity, cpdata, channelId, account.getAccountid(),
                        account.getToken(), new DHHttpCallBack<String>(activity) {
                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                                if (linkListener != null) {
                                    linkListener.onFail("网络异常");
                                }
                            }

                            @Override
                            public void onSuccess(String body) {
                                super.onSuccess(body);
                                LoginManager.getInstance().handleLinkResult(activity, body, linkListener);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                Log.d("QQ authorization failed: " + code + " " + message);
                if (linkListener != null) {
                    linkListener.onFail("QQ授权失败：" + message);
                }
            }

            @Override
            public void onCancel() {
                Log.d("QQ authorization cancelled");
                if (linkListener != null) {
                    linkListener.onCancel();
                }
            }
        });
    }

    /** Sets up QQ sign-in on first use when init has not run (or ran without an app id). */
    private boolean signInReady(Activity activity) {
        if (!inited) {
            init(activity);
        }
        return inited;
    }

    /**
     * The QQ credential for the server: {"appid","openid","access_token","expires_in"}, or null
     * when QQ's answer lacks the openid or the token.
     */
    private String buildCpdata(JSONObject response) {
        String openid = response == null ? "" : response.optString("openid");
        String accessToken = response == null ? "" : response.optString("access_token");
        if (DHTextUtils.isEmpty(openid) || DHTextUtils.isEmpty(accessToken)) {
            Log.e("QQ authorization answer lacks openid or access_token: " + response);
            return null;
        }
        JsonObject cpdata = new JsonObject();
        cpdata.addProperty("appid", appId);
        cpdata.addProperty("openid", openid);
        cpdata.addProperty("access_token", accessToken);
        cpdata.addProperty("expires_in", response.optLong("expires_in"));
        return cpdata.toString();
    }
}
