/*
 * Runs the login and account-link screens in a transparent activity that hosts one fragment at a
 * time. The static launchers store the caller's listener and the mode flags in static fields and
 * then start the activity; onCreate reads those flags to pick the first fragment (recent accounts,
 * quick login, or phone login, which also covers link mode). Fragments steer the activity through
 * CallBackListener, and the LoginListener and LinkListener methods pass each result on to the
 * stored static callback when one is set. onFinish fires cancel callbacks for the current mode,
 * clears linkMode and closes the activity.
 */
package com.dalvadex.login.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.entities.AccountBean;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.base.BaseTransparentActivity;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.ui.quick.QuickLoginFragment;

import java.util.ArrayList;

public class PhoneLoginActivity extends BaseTransparentActivity implements CallBackListener, LinkListener, LoginListener {

    /**
     * Static, so the value set by a launcher is still there when the new instance runs onCreate.
     */
    private static LoginListener loginCallback;

    private static LinkListener linkCallback;
    private static boolean linkMode = false;

    private static ArrayList<AccountBean> accountBeans;

    private static boolean historyLogin = false;
    private static boolean quickLogin = false;
    private static String accountId = "";
    private static String token = "";

    /**
     * Size 1 and size 2 use the same widths, and size 2 uses shorter heights in both orientations;
     * any other size leaves windowScale unchanged.
     */
    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        if (viewSize == 1) {
            Log.d("use viewSize 1");
            windowScale.landscapeWidthScale = 0.515625f;
            windowScale.landscapeHeightScale = 0.8611111f;
            windowScale.portraitWidthScale = 0.9166667f;
            windowScale.portraitHeightScale = 0.484375f;
        } else if (viewSize == 2) {
            Log.d("use viewSize 2");
            windowScale.landscapeWidthScale = 0.515625f;
            windowScale.landscapeHeightScale = 0.39814815f;
            windowScale.portraitWidthScale = 0.9166667f;
            windowScale.portraitHeightScale = 0.22395833f;
        }

    }

    /**
     * Clears quickLogin so a previous quick login does not win in onCreate. FLAG_ACTIVITY_NEW_TASK
     * lets a context that is not an Activity start the screen.
     */
    public static void login(Context context, boolean isHistoryLogin, LoginListener loginListener) {
        loginCallback = loginListener;
        historyLogin = isHistoryLogin;
        quickLogin = false;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void quickLogin(Context context, LoginListener loginListener) {
        loginCallback = loginListener;
        quickLogin = true;
        historyLogin = false;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The account id and token are kept for PhoneLoginFragment, which onCreate builds with them in
     * link mode.
     */
    public static void link(Context context, String accountId, String token, ArrayList<AccountBean> accounts, LinkListener linkListener) {
        linkCallback = linkListener;
        linkMode = true;
        quickLogin = false;
        historyLogin = false;
        PhoneLoginActivity.accountId = accountId;
        PhoneLoginActivity.token = token;
        Intent intent = new Intent(context, PhoneLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // historyLogin is checked before quickLogin; when neither is set, phone login is shown
        // with the current link arguments.
        if (historyLogin) {
            addFragment(HistoricalAccountFragment.newInstance(), false);
        } else if (quickLogin) {
            addFragment(QuickLoginFragment.newInstance(), false);
        } else {
            addFragment(PhoneLoginFragment.newInstance(linkMode, accountId, token), false);
        }
        hideBackButton();
    }

    /**
     * Cancel is sent to the login callback only outside link mode and to the link callback only in
     * link mode. onFinish(false), as sent after a token check, fires no callback and only closes
     * the activity.
     */
    @Override
    public void onFinish(boolean isCancel) {
        Log.d("onFinish");
        if (loginCallback != null) {
            if (isCancel) {
                if (!linkMode) {
                    loginCallback.onLoginCancel();
                }
            }
        }
        if (linkCallback != null) {
            if (isCancel) {
                if (linkMode){
                    linkCallback.onCancel();
                }
            }
        }
        // Resetting linkMode here keeps a finished link flow from putting the next phone login
        // into link mode.
        linkMode = false;
        finish();
    }

    public void onAddFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    public void onReplaceFragment(BaseFragment fragment) {
    }

    @Override
    public void onAddFragment(BaseFragment fragment, boolean addToBackStack) {
        addFragment(fragment, addToBackStack);
    }

    /**
     * Fragments go back through this method, because onBackPressed below is left empty and so the
     * hardware back key does nothing.
     */
    @Override
    public void onBackPress() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onReplaceFragment(BaseFragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach QQApi only after it has been initialised; otherwise they are only
        // logged.
        if (QQApi.getInstance().isInited()) {
            QQApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } else {
            Log.d("未配置qq跳过");
        }

    }

    /**
     * The login results from fragments are passed on to the listener given to login or quickLogin,
     * and dropped if none is set.
     */
    @Override
    public void onLoginSuccess(String loginData) {
        Log.d("call onLoginSuccess");
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(loginData);
        }
    }

    @Override
    public void onLoginFail(String msg) {
        Log.d("call onLoginFail");
        if (loginCallback != null) {
            loginCallback.onLoginFail(msg);
        }
    }

    @Override
    public void onLoginCancel() {
        Log.d("call onLoginCancel");
        if (loginCallback != null) {
            loginCallback.onLoginCancel();
        }
    }

    @Override
    public void onLogoutSuccess() {
        Log.d("call onLogoutSuccess");
        if (loginCallback != null) {
            loginCallback.onLogoutSuccess();
        }
    }

    /**
     * The link results are passed on to the listener given to link, if there is one.
     */
    @Override
    public void onSuccess(String uid) {
        if (linkCallback != null) {
            linkCallback.onSuccess(uid);
        }
    }

    @Override
    public void onFail(String msg) {
        if (linkCallback != null) {
            linkCallback.onFail(msg);
        }
    }

    @Override
    public void onCancel() {
        if (linkCallback != null) {
            linkCallback.onCancel();
        }
    }

    /**
     * Defaults to 1 so getFloatWindowScale has a set of factors before any fragment calls
     * onChangeView.
     */
    private int viewSize = 1;

    /**
     * Stores the size for getFloatWindowScale, then calls changeView with 1 whatever the size is.
     */
    @Override
    public void onChangeView(int size) {
        Log.d("onChangeView");
        viewSize = size;
        changeView(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("onConfigurationChanged");
    }

}
