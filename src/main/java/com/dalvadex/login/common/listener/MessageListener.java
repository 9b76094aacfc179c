package com.dalvadex.login.common.listener;

/**
 * Result of a request or a dialog: a code and text on success, a message on failure.
 */
public interface MessageListener {
    void onSuccess(int code, String msg);

    void onFail(String msg);
}
