/*
 * Reacts to the result codes from the ID-card dialog shown to an unverified account. Code -1
 * switches account by logging out and restarting login. Code -2 means the user closed the dialog:
 * at level 1 the anti-addiction check continues, and at any other level the login fails. Every
 * other code is treated as a submitted form and starts a POST asking the server whether the
 * account is now verified. RealNameCheckCallback handles the server's reply.
 */
package com.dalvadex.login.account;

import android.app.Activity;

import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.sdk.DALVADEXPlatform;

import java.util.concurrent.ConcurrentHashMap;

final class RealNameDialogListener implements MessageListener{

    /**
     * Package-visible so that RealNameCheckCallback can call back into the manager.
     */
    LoginCheckManager checkManager;
    private final LoginListener loginListener;
    private final Activity activity;
    private final int realNameAuthLevel;
    private final String datum;
    private final String sdkInfo;
    private final int indulges;
    private final int indulgeLevel;
    private final int heartbeatValue;
    private final LoginReturn loginReturn;

    RealNameDialogListener(LoginCheckManager checkManager,LoginListener loginListener,Activity activity,int realNameAuthLevel,String datum,String sdkInfo,int indulges,int indulgeLevel,int heartbeatValue,LoginReturn loginReturn) {
        this.checkManager = checkManager;
        this.loginListener = loginListener;
        this.activity = activity;
        this.realNameAuthLevel = realNameAuthLevel;
        this.datum = datum;
        this.sdkInfo = sdkInfo;
        this.indulges = indulges;
        this.indulgeLevel = indulgeLevel;
        this.heartbeatValue = heartbeatValue;
        this.loginReturn = loginReturn;
    }

    @Override
    public void onSuccess(int resultCode, String tips) {
        if (resultCode == -1) {//切换登录 重新打开登录界面
            Log.d("loginListener:" + loginListener.toString());
            DALVADEXPlatform.getInstance().logout(activity);
            DALVADEXPlatform.getInstance().doLogin(activity);
        } else if (resultCode == -2) {
            Log.d("主动关闭实名界面");
            // Only level 1 allows closing the dialog without verifying; level 2 or any other value
            // fails the login.
            if(realNameAuthLevel == 1){//可选实名
                checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
            }else{//必选实名
                loginListener.onLoginFail("未进行实名认证");
            }
        } else {
            // The token and account id come from the login data parsed before the dialog opened,
            // not from the dialog's result.
            String token = loginReturn.getToken();
            String accountid = loginReturn.getAccountid();
            RealNameCheckCallback callback = new RealNameCheckCallback(this,activity,datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
            // The request URL uses the configured host, and the request carries the action, the
            // app id, the token and the account id.
            String url = HostConfig.getHost(activity) + "/Wbsrv/Check_Login_RealNameAuth.aspx";
            ConcurrentHashMap<String, String> param = new ConcurrentHashMap<>();
            param.put("action", "gettokenauthnative");
            param.put("appid", "" + LoginManager.getAppId(activity));
            param.put("token", token);
            param.put("accountid", accountid);
            DHHttpUtils.post(activity, url, param, callback);
        }
    }

    @Override
    public void onFail(String msg) {

    }
}
