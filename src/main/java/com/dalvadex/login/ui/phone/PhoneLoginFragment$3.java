package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.pay.util.PayWebDialog;

class PhoneLoginFragment$3 implements MessageListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$3(PhoneLoginFragment fragment) {
        this.fragment=fragment;
    }

    /**
     * Success enables the login button with the normal background.
     */
    @Override
    public void onSuccess(int what, String msg) {
        this.fragment.loginButton.setClickable(true);
        this.fragment.loginButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", this.fragment.mActivity));

    }

    /**
     * Failure disables the login button with the fail background, so a tap does nothing until a
     * later success.
     */
    @Override
    public void onFail(String msg) {
        this.fragment.loginButton.setClickable(false);
        this.fragment.loginButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", this.fragment.mActivity));
    }
}
