/*
 * Relays a login outcome to the owning fragment. Success finishes the fragment flow and then
 * passes the data to LoginManager together with the fragment's activity and listener. Failure and
 * cancel are forwarded to the fragment's login listener unchanged, and logout does nothing.
 */
package com.dalvadex.login.ui.phone;

import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.LoginListener;

class PhoneLoginFragment$LoginAdapter$4 implements LoginListener {
    private PhoneLoginFragment.LoginAdapter adapter;

        PhoneLoginFragment$LoginAdapter$4(PhoneLoginFragment.LoginAdapter loginAdapter) {
        this.adapter = loginAdapter;
    }

        @Override
        public void onLoginSuccess(String data) {
            this.adapter.fragment.callBackListener.onFinish(false);
            LoginManager.getInstance().handleLoginResult(this.adapter.fragment.mActivity, data, this.adapter.fragment.loginListener);
        }

        @Override
        public void onLogoutSuccess() {
        }

        @Override
        public void onLoginFail(String msg) {
            this.adapter.fragment.loginListener.onLoginFail(msg);
        }

        @Override
        public void onLoginCancel() {
            this.adapter.fragment.loginListener.onLoginCancel();
        }
    }
