/*
 * Stand-in for the Shanyan one-click login SDK (not served by a package registry), written for
 * this project from its caller (ShanyanApi): the answer to OneKeyLoginManager.init.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
