package com.dalvadex.login.common.listener;

/**
 * Result of a login started by the account SDK.
 */
public interface LoginListener {
    void onLoginSuccess(String data);

    void onLoginFail(String msg);

    void onLoginCancel();

    void onLogoutSuccess();
}
