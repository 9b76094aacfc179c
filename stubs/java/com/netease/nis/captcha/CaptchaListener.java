/*
 * Stand-in for the NetEase captcha SDK (not served by a package registry), written for this
 * project from its callers: the answers of a captcha run.
 */
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String message);

    void onError(int code, String message);

    void onClose(Captcha.CloseType closeType);
}
