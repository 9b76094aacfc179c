/*
 * Stand-in for the Shanyan one-click login SDK (not served by a package registry), written for
 * this project from its caller (ShanyanApi): the answer to OneKeyLoginManager.loginAuth
 * (1000 with {"token"} on success).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
