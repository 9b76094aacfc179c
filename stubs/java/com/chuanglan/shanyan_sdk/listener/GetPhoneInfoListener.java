/*
 * Stand-in for the Shanyan one-click login SDK (not served by a package registry), written for
 * this project from its caller (ShanyanApi): the answer to OneKeyLoginManager.getPhoneInfo
 * (1022 with {"telecom","number","protocolName","protocolUrl"} on success).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
