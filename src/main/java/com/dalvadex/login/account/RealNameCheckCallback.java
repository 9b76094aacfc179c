/*
 * Handles the server's reply to the real-name verification request sent by RealNameDialogListener.
 * When resultCode is 10000, the reply's datum is formatted as login data and run through
 * checkRealName again. Any other code, an unparsable body or a network failure falls back to
 * checkIndulgeLevel with the values captured from the original login. In every case the login
 * moves on instead of stopping at this step.
 */
package com.dalvadex.login.account;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.listener.LoginListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RealNameCheckCallback extends DHHttpCallBack<String> {
    private final LoginListener loginListener;
    /**
     * LoginCheckManager is reached through this listener's package-visible checkManager field.
     */
    private RealNameDialogListener dialogListener;
    private final String datum;
    private final String sdkInfo;
    private final int indulges;
    private final int indulgeLevel;
    private final int heartbeatValue;

    RealNameCheckCallback(RealNameDialogListener dialogListener,Context context,String datum,String sdkInfo,int indulges,int indulgeLevel,int heartbeatValue,LoginListener loginListener) {
        super(context);
        this.dialogListener = dialogListener;
        this.datum = datum;
        this.sdkInfo = sdkInfo;
        this.indulges = indulges;
        this.indulgeLevel = indulgeLevel;
        this.heartbeatValue = heartbeatValue;
        this.loginListener = loginListener;
    }

    @Override
    public void onSuccess(String res) {
        super.onSuccess(res);
        try {
            JSONObject obj = new JSONObject(res);
            int resultCode = obj.optInt("resultCode");
            Log.d("checkRealNameAuth:" + obj.optString("datum"));
            if (resultCode == 10000) {

                // Rechecking with the refreshed data means a now-verified account moves to the
                // anti-addiction check with its updated values. An account that is still
                // unverified sees the ID-card dialog again.
                res = LoginManager.formatLoginResult(obj.optString("datum"));
                //用新的登录数据重新检查实名和防沉迷
                dialogListener.checkManager.checkRealName(res,loginListener);
            } else {
                dialogListener.checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dialogListener.checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
        }
    }

    @Override
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        super.onFailure(t, errorNo, strMsg);
        Log.d("网络异常");
        // A network failure is treated like a rejected check: the unverified account continues to
        // the anti-addiction check.
        dialogListener.checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);

    }
}
