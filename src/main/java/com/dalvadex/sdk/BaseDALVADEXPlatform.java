/*
 * Abstract base of the account SDK. Subclasses must supply callback registration, login, link,
 * pay, logout and activity-result handling. init only logs the simple class name of the activity,
 * and onResume, onStop and onDestroy do nothing unless a subclass overrides them.
 */
package com.dalvadex.sdk;

import android.app.Activity;
import android.content.Intent;

import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.pay.entities.PayInfo;
import com.dalvadex.pay.listening.PayListening;
import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * The account SDK's API (the dianhunv2 channel calls it): callback, init, login, link, pay,
 * logout and the activity lifecycle.
 */
public abstract class BaseDALVADEXPlatform {

    public abstract void setDALVADEXCallback(IDHSDKCallback callback);

    public void init(Activity activity) {
        Log.d("account SDK init on " + activity.getClass().getSimpleName());
    }

    public abstract void login(Activity activity, LoginListener listener);

    public abstract void link(Activity activity, LinkListener listener);

    /**
     * The listening object gets the end of this pay, either as OnSuccess with the cashier's report
     * or as OnFailure; payInfo is the order being paid.
     */
    public abstract void pay(Activity activity, PayListening listening, PayInfo payInfo);

    public abstract void logout(Activity activity);

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
