package com.dalvadex.login.common.listener;

/**
 * Result of linking a guest to an account.
 */
public interface LinkListener {
    void onSuccess(String loginData);

    void onFail(String msg);

    void onCancel();
}
