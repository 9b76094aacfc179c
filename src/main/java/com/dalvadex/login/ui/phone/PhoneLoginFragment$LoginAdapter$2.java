/*
 * Relays the outcome of a login to the owning fragment. On success it finishes the fragment flow
 * first, then passes the returned data with the fragment's activity and login listener to
 * LoginManager. Failure and cancel go straight to the fragment's login listener, and logout is
 * ignored.
 */
package com.dalvadex.login.ui.phone;

import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.LoginListener;

class PhoneLoginFragment$LoginAdapter$2 implements LoginListener {
    private PhoneLoginFragment.LoginAdapter adapter;

        PhoneLoginFragment$LoginAdapter$2(PhoneLoginFragment.LoginAdapter loginAdapter) {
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
