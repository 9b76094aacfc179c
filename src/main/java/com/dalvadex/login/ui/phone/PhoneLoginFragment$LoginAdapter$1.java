/*
 * Handles the HTTP response to a phone login request and dismisses the fragment's loading dialog
 * on either outcome. A network failure reports a fixed message to the login listener, if one is
 * set. A parsed response shows its resultInfo as a toast. For resultCode 11007, when the first
 * bound channel is an account-type channel, the code swaps in an account login screen prefilled
 * with that account. Any other result finishes the fragment flow and hands the raw body to
 * LoginManager.
 */
package com.dalvadex.login.ui.phone;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.account.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PhoneLoginFragment$LoginAdapter$1 extends DHHttpCallBack<String> {
    private PhoneLoginFragment.LoginAdapter adapter;

        PhoneLoginFragment$LoginAdapter$1(PhoneLoginFragment.LoginAdapter loginAdapter) {
        super();
        this.adapter = loginAdapter;
    }

        @Override
        public void onFailure(Throwable error, int errorNo, String strMsg) {
            super.onFailure(error, errorNo, strMsg);
            this.adapter.fragment.loadingDialog.dismissDialog();
            if (this.adapter.fragment.loginListener != null) {
                this.adapter.fragment.loginListener.onLoginFail("网络异常");
            }
        }

        @Override
        public void onSuccess(String t) {

            super.onSuccess(t);
            // Copies the cached guest channel id into login_channelId before parsing, so the copy
            // happens even when parsing fails.
            CacheManager.put("login_channelId", CacheManager.getString("dh_guestChannelId"));
            this.adapter.fragment.loadingDialog.dismissDialog();
            JSONObject jobj = null;
            try {
                jobj = new JSONObject(t);
                int code = jobj.optInt("resultCode");
                String bindStatus = jobj.optString("datum");
                String msg = jobj.optString("resultInfo");
                DHUIHelper.ShowToast(this.adapter.fragment.mActivity, msg);
                if (code == 11007){
                    JSONArray jsonArray = LoginManager.getInstance().getBindChannels(this.adapter.fragment.mActivity, bindStatus);
                    Log.d(String.valueOf(jsonArray));
                    if (null != jsonArray) {
                        // A null array skips the redirect. An empty array makes getJSONObject(0)
                        // throw JSONException, which the catch turns into a login failure.
                        JSONObject obj =jsonArray.getJSONObject(0);
                        Log.d("channelObj:"+obj.toString());
                        // opt returns the raw value, so only a string channel equal to one of
                        // these two names triggers the redirect.
                        if(("renberex".equals(obj.opt("channel"))) ||("account".equals(obj.opt("channel")))  ) {
                            String account = obj.optString("account","");
                            // Example: {"account":"","accountid":"u42"} prefills u42. A missing
                            // account key falls back the same way, because optString returns the
                            // empty default.
                            if(0==account.length()){
                                account = obj.optString("accountid","");
                            }
                            Log.d("account:"+account);
                            this.adapter.fragment.callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(account),true);
                            // Returning here skips onFinish and handleLoginResult, so the account
                            // login screen takes over the flow.
                            return;
                        }
                    }

                }
                this.adapter.fragment.callBackListener.onFinish(false);
                LoginManager.getInstance().handleLoginResult(this.adapter.fragment.mActivity, t, this.adapter.fragment.loginListener);

            } catch (JSONException e) {
                e.printStackTrace();
                if (this.adapter.fragment.loginListener != null) {
                    this.adapter.fragment.loginListener.onLoginFail("登录返回数据异常");
                }
            }

        }
    }
