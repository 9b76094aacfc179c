package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.pay.util.PayWebDialog;

class PhoneLoginFragment$3 implements MessageListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$3(PhoneLoginFragment fragment) {
        this.fragment=fragment;
    }

    /**
     * Success enables the get-code button with the normal background.
     */
    @Override
    public void onSuccess(int what, String msg) {
        this.fragment.getCodeButton.setClickable(true);
        this.fragment.getCodeButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", this.fragment.mActivity));

    }

    /**
     * Failure disables the get-code button with the fail background, so a tap does nothing until a
     * later success.
     */
    @Override
    public void onFail(String msg) {
        this.fragment.getCodeButton.setClickable(false);
        this.fragment.getCodeButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", this.fragment.mActivity));
    }
}
