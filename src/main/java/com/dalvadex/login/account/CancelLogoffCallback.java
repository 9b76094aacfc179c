/*
 * Handles the server's reply to the cancel-logoff request that CancelLogoffListener sends for a
 * login answered with code 11035. On resultCode 10000 it saves the login datum held from that
 * earlier reply, stores the user record and hands the formatted datum to LoginCheckManager. Any
 * other code, an unparseable body or a network failure ends in onLoginFail on the game's
 * LoginListener.
 */
package com.dalvadex.login.account;

import android.app.Activity;
import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.dialog.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class CancelLogoffCallback extends DHHttpCallBack<String> {
    private CancelLogoffListener cancelListener;
    private final AlertDialog dialog;
    private final Activity activity;
    /**
     * The datum of the earlier login reply, not of this response; it is what gets saved and
     * forwarded on success.
     */
    private final String datum;
    private final LoginReturn loginReturn;
    private final LoginListener listener;

    CancelLogoffCallback(CancelLogoffListener cancelListener, Context context, AlertDialog dialog,
                         Activity activity, String datum, LoginReturn loginReturn, LoginListener listener) {
        super(context);
        this.cancelListener = cancelListener;
        this.dialog = dialog;
        this.activity = activity;
        this.datum = datum;
        this.loginReturn = loginReturn;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String responseBody) {
        super.onSuccess(responseBody);
        // Closed before parsing, so both a success reply and an error reply dismiss the
        // confirmation dialog.
        dialog.dismissDialog();

        try {
            JSONObject root = new JSONObject(responseBody);
            int resultCode = root.optInt("resultCode");
            String resultInfo = root.optString("resultInfo");

            if (resultCode == 10000) {
                //登陆成功，缓存上次登录状态
                LoginManager.getInstance().saveLoginResult(activity, datum);
                LoginManager.saveUserInfo(activity, loginReturn);
                // 登陆返回预处理
                LoginCheckManager.getInstance()
                        .handleLogin(LoginManager.formatLoginResult(datum),
                                listener);
            } else {
                // The cancel request itself was refused: resultInfo is shown as a toast and also
                // passed on as the failure reason.
                Log.d("code:" + resultCode + "|msg:" + resultInfo);
                DHUIHelper.ShowToast(activity, resultInfo);
                listener.onLoginFail(resultInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onLoginFail("返回数据异常");
        }
    }

    @Override
    public void onFailure(Throwable error, int errorno, String strMsg) {
        super.onFailure(error, errorno, strMsg);
        listener.onLoginFail("网络异常");
    }
}
