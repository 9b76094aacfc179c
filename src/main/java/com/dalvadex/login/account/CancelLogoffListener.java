/*
 * Receives the choice made in the 11035 alert that LoginManager.handleLoginResult builds.
 * onSuccess parses the held login datum and asks the server to cancel the pending logoff with its
 * account id and token, handing CancelLogoffCallback everything it needs to finish the login.
 * onFail reports 取消登录 to the game.
 */
package com.dalvadex.login.account;

import android.app.Activity;

import com.dh.framework.utils.DHJsonUtils;
import com.dalvadex.login.common.entities.LoginReturn;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.dialog.AlertDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

final class CancelLogoffListener implements MessageListener {
    private final String datum;
    private final Activity activity;
    private final LoginListener listener;
    private final AlertDialog dialog;
    LoginManager loginManager;

    CancelLogoffListener(LoginManager loginManager, String datum, Activity activity, LoginListener l,
                         AlertDialog dialog) {
        this.loginManager = loginManager;
        this.datum = datum;
        this.activity = activity;
        this.listener = l;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(int resultCode, String resultInfo) {
        // The dialog's resultCode and resultInfo are ignored; only the held datum matters. A null
        // account id or token would make ConcurrentHashMap.put throw inside cancelLogoff.
        final LoginReturn loginReturn = DHJsonUtils.fromJson(datum, LoginReturn.class);

        loginManager.cancelLogoff(activity, loginReturn.getAccountid(), loginReturn.getToken(), new CancelLogoffCallback(this,
                DALVADEXPlatform.getInstance().getActivity(), dialog, activity, datum, loginReturn, listener));
    }

    @Override
    public void onFail(String s) {
        listener.onLoginFail("取消登录");
    }
}
