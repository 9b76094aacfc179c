/*
 * Implements the message listener with success and failure callbacks that take no action, so
 * neither outcome changes the fragment.
 */
package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.MessageListener;

class PhoneLoginFragment$2 implements MessageListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$2(PhoneLoginFragment fragment) {
    }

    @Override
    public void onSuccess(int what, String msg) {

    }

    @Override
    public void onFail(String msg) {

    }
}
