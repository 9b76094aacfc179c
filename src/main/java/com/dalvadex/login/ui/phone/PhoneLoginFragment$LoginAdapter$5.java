/*
 * Forwards the outcome of a link operation to the fragment's link listener. Success, after
 * notifying the listener, also finishes the fragment flow with false.
 */
package com.dalvadex.login.ui.phone;

import com.dalvadex.login.common.listener.LinkListener;

class PhoneLoginFragment$LoginAdapter$5 implements LinkListener {
    private PhoneLoginFragment.LoginAdapter adapter;

        PhoneLoginFragment$LoginAdapter$5(PhoneLoginFragment.LoginAdapter loginAdapter) {
        this.adapter = loginAdapter;
    }

        @Override
        public void onSuccess(String data) {
            this.adapter.fragment.linkListener.onSuccess(data);
            this.adapter.fragment.callBackListener.onFinish(false);
        }

        @Override
        public void onFail(String msg) {
            this.adapter.fragment.linkListener.onFail(msg);
        }

        @Override
        public void onCancel() {
            this.adapter.fragment.linkListener.onCancel();
        }
    }
