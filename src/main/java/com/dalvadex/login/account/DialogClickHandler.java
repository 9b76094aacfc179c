/*
 * Runs the choices on the guest bind-or-switch dialog and carries the login data and
 * anti-addiction values from LoginCheckManager, so each choice can resume the checks there. Button
 * 1 logs out and starts a fresh login. Cancel goes straight to the anti-addiction check. Button 2
 * starts account linking: if it succeeds, the real-name check runs again on the linked login data.
 * If linking fails or is cancelled, real-name level 2 fails the login and any other level falls
 * back to the anti-addiction check.
 */
package com.dalvadex.login.account;

import android.app.Activity;

import com.dh.logsdk.log.Log;
import com.dalvadex.sdk.DALVADEXPlatform;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.dialog.Dialog;

final class DialogClickHandler implements Dialog.ClickListener{
    /**
     * The manager whose checkIndulgeLevel and checkRealName calls continue the login after each
     * choice.
     */
    private LoginCheckManager checkManager;
    private final Activity activity;
    private final LoginListener loginListener;
    /**
     * Read only after linking fails or is cancelled. Value 2 blocks the login; any other value
     * lets the anti-addiction check run.
     */
    private final int realNameAuthLevel;
    private final int indulges;
    private final int indulgeLevel;
    private final int heartbeatValue;
    private final String sdkInfo;
    private final String datum;

    DialogClickHandler(LoginCheckManager checkManager,Activity activity,LoginListener loginListener,int realNameAuthLevel,String datum,String sdkInfo,int indulges,int indulgeLevel, int heartbeatValue) {
        this.checkManager = checkManager;
        this.activity = activity;
        this.loginListener = loginListener;
        this.realNameAuthLevel = realNameAuthLevel;
        this.datum = datum;
        this.sdkInfo = sdkInfo;
        this.indulges = indulges;
        this.indulgeLevel = indulgeLevel;
        this.heartbeatValue = heartbeatValue;
    }

    @Override
    public void onBtn1Clicked() {
        // Logging out before doLogin means the new login starts signed out. This path never calls
        // loginListener, so the outcome comes only from the new login.
        DALVADEXPlatform.getInstance().logout(activity);
        DALVADEXPlatform.getInstance().doLogin(activity);
    }

    @Override
    public void onCancel() {
        Log.e("跳过实名 , 检查防沉迷");
        // The check can show a toast or a dialog, so it is posted to the activity's UI thread
        // rather than run on the callback's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
            }
        });

    }

    @Override
    public void onBtn2Clicked() {
        DALVADEXPlatform.getInstance().link(activity, new LinkListener() {
            @Override
            public void onSuccess(String loginData) {
                Log.d("loginData:" + loginData);
                // The linked account's own login data replaces datum. It is then checked as a
                // normal account: verified accounts go to the anti-addiction check, and unverified
                // ones get the ID-card dialog.
                checkManager.checkRealName(loginData,loginListener);
            }

            @Override
            public void onFail(String msg) {
                // A failed link at level 2 ends the login with a failure. At levels 0 and 1 the
                // unverified account may continue, under the anti-addiction values captured from
                // the original login.
                if(realNameAuthLevel  == 2){//强制实名
                    Log.e("强制实名、阻止登录");
                    loginListener.onLoginFail("未进行实名");
                }else{
                    Log.e("跳过实名 , 检查防沉迷");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                // A cancelled link is handled the same way as a failed one.
                if(realNameAuthLevel  == 2){//强制实名
                    Log.e("强制实名、阻止登录");
                    loginListener.onLoginFail("未进行实名");
                }else{
                    Log.e("跳过实名 , 检查防沉迷");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkManager.checkIndulgeLevel(datum,sdkInfo,indulges,indulgeLevel,heartbeatValue,loginListener);
                        }
                    });
                }
            }
        });
    }
}
