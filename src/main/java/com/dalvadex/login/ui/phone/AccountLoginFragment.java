/*
 * Provides the account-and-password screen that either logs a player in or, when created with a
 * guest id and token, binds that guest to an account. onCreate decides the mode from the arguments
 * and obtains the host's listeners. onCreateView wires the views, relabels them for the mode, and
 * attaches text watchers that keep the submit button enabled only for input long enough. A submit
 * must pass the agreement and field checks and then LoginManager.checkSecurity before LoginManager
 * sends the login or bind request; the shared loginCallBack routes the outcome to LoginListener or
 * LinkListener by the same isBinding flag. Register and forgot-password clicks pass the typed
 * account to replacement fragments.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;
import com.dalvadex.sdk.DALVADEXPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录fragment
 */
public class AccountLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and static, so it is shared across instances. Each onCreate overwrites it with the
     * "acconut" argument, which is empty for fragments made by the guest-binding factory.
     */
    public static  String account = "";
    private CallBackListener callBackListener;
    private LoginListener loginListener;
    private LinkListener linkListener;
    /**
     * Created in onCreate and shown only after checkSecurity succeeds; loginCallBack dismisses it
     * on both success and failure.
     */
    private LoadingDialog loadingDialog;

    private TextView registerText;
    private Button loginButton;
    private AccountEditText accountEdit;
    private PasswordEditText passwordEdit;
    private AgreementTextView agreementView;

    //绑定环境用
    private boolean isBinding = false;
    /**
     * Non-empty only in binding mode; it is passed to RegisterFragment, to the bind request and to
     * the bind analytics event.
     */
    private String guestId = "";
    private String token = "";

    private View view;

    public AccountLoginFragment() {

    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Stores the account under the key "acconut", which is the key onCreate reads, so the two must
     * stay spelled alike.
     */
    public static AccountLoginFragment newInstance(String account) {
        AccountLoginFragment mFragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("acconut", account);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Supplies no account, so onCreate resets the shared account to empty and switches on binding
     * mode because guestid is present.
     */
    public static AccountLoginFragment newInstance(String guestid,String token) {
        AccountLoginFragment mFragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("guestid", guestid);
        bundle.putString("token", token);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created through one
        // of the newInstance factories.
        Bundle bundle = getArguments();
        guestId = bundle.getString("guestid","");
        token = bundle.getString("token", "");
        // Binding mode depends on guestid alone; an empty guest id with a token still means a
        // plain login.
        if(TextUtils.isEmpty(guestId)) {
            isBinding = false;
        } else {
            isBinding = true;
        }
        account = bundle.getString("acconut","");
        Log.d("acconut:"+account);
        loadingDialog = new LoadingDialog(mActivity);

        // These listeners come from the host activity. callBackListener is used without a null
        // check in onCreateView and onClick, while loginCallBack checks loginListener and
        // linkListener for null.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        Log.d("onCreateView");
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_account_login_fragment", mActivity), container, false);
        callBackListener.onChangeView(1);
        //注册(obtain_account)
        registerText = view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_register", mContext));
        registerText.setOnClickListener(this);
        //忘记密码
        view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_forget_pwd", mContext)).setOnClickListener(this);
        //登录
        loginButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_login", mContext));
        loginButton.setOnClickListener(this);
        //按配置决定是否显示注册入口
        if (HostConfig.isRegisterEnabled()) {
            registerText.setVisibility(View.VISIBLE);
            view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer_line", mContext)).setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
            view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer_line", mContext)).setVisibility(View.GONE);
            LinearLayout extralayer = view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer", mContext)) ;
            extralayer.setGravity(Gravity.RIGHT);
        }
        agreementView = view.findViewById(PayWebDialog.getIdResId("dalvadex_login_atv", mContext));
        // In binding mode the agreement box is hidden but already checked, so the agreement check
        // in onClick passes without any user action.
        if(isBinding) {
            agreementView.setVisibility(View.INVISIBLE);
            agreementView.setChecked(true);
        }
        // The text joins two link spans from UserAgreedUtils, at indexes 0 and 1; clicking either
        // one opens its URL in ProtocolWebActivity with an empty second argument.
        String agreeMentStr = "我已阅读并同意"+UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)+"和"+UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
        agreementView.setText(agreeMentStr);
        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                ProtocolWebActivity.jumpToProtocol(mContext, "", url);
            }
        });
        if(isBinding) {
            loginButton.setText("绑    定");
            registerText.setText("注册并绑定");
        } else {
            loginButton.setText("登    录");
            registerText.setText("注册账号");
        }

        accountEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        Log.d("dalvadex_edittext_name:"+accountEdit.getText());
        Log.d("set accout "+account);
        // Prefills the account from the static field. The watchers below are attached after this
        // setText, so refreshLoginButton is called explicitly at the end to judge the prefilled
        // value.
        accountEdit.setText(account);
        passwordEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));

        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                refreshLoginButton();
            }
        });
        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                refreshLoginButton();
            }
        });
        refreshLoginButton();
        return view;
    }

    /**
     * Performs the same view wiring as onCreateView on a view that is already inflated, including
     * the onChangeView(1) notification and the labels for the current mode.
     */
    private void initViews(View view) {
        callBackListener.onChangeView(1);
        //注册(obtain_account)
        registerText = view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_register", mContext));
        registerText.setOnClickListener(this);
        //忘记密码
        view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_forget_pwd", mContext)).setOnClickListener(this);
        //登录
        loginButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_login", mContext));
        loginButton.setOnClickListener(this);
        //按配置决定是否显示注册入口
        if (HostConfig.isRegisterEnabled()) {
            registerText.setVisibility(View.VISIBLE);
            view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer_line", mContext)).setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
            view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer_line", mContext)).setVisibility(View.GONE);
            LinearLayout extralayer = view.findViewById(PayWebDialog.getIdResId("dalvadex_extra_layer", mContext)) ;
            extralayer.setGravity(Gravity.RIGHT);
        }
        agreementView = view.findViewById(PayWebDialog.getIdResId("dalvadex_login_atv", mContext));
        if(isBinding) {
            agreementView.setVisibility(View.INVISIBLE);
            agreementView.setChecked(true);
        }
        String agreeMentStr = "我已阅读并同意"+UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)+"和"+UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
        agreementView.setText(agreeMentStr);
        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                ProtocolWebActivity.jumpToProtocol(mContext, "", url);
            }
        });
        if(isBinding) {
            loginButton.setText("绑    定");
            registerText.setText("注册并绑定");
        } else {
            loginButton.setText("登    录");
            registerText.setText("注册账号");
        }

        accountEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        Log.d("dalvadex_edittext_name:"+accountEdit.getText());
        Log.d("set accout "+account);
        accountEdit.setText(account);
        passwordEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));

        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                refreshLoginButton();
            }
        });
        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                refreshLoginButton();
            }
        });
        refreshLoginButton();
    }

    /**
     * Enables the button only when the trimmed password has at least 6 characters and the trimmed
     * account has at least 3. For example, account "abc" with password "12345" stays disabled, and
     * one more password character enables it. The background drawable is swapped along with the
     * clickable state, so the look always follows the state.
     */
    final void refreshLoginButton(){
        if (passwordEdit.getText().toString().trim().length()<6 || accountEdit.getText().toString().trim().length()<3){
            loginButton.setClickable(false);
            loginButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        } else {
            loginButton.setClickable(true);
            loginButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page view on every resume, including each return from the register or
        // change-password fragments.
        AnalysisUtils.getInstance("pg_account", "").trackPage(mActivity);

        // Refills the field on every resume, overwriting anything the user typed when account is
        // non-empty.
        if(account.length() > 0 && accountEdit != null) {
            Log.d("dalvadex_edittext_name:"+accountEdit.getText());
            accountEdit.setText(account);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Each branch compares the clicked id against ids resolved by name, the same way the
        // listeners were attached in onCreateView.
        if (viewId == PayWebDialog.getIdResId("dalvadex_tv_btn_register", mContext)) {
            if(isBinding) {
                AnalysisUtils.getInstance("pg_bind_account", "btn_bind_register", "").trackButton(mActivity);
                // The trimmed account is carried to RegisterFragment; guestId and token go with it
                // in binding mode, and empty strings are passed otherwise.
                callBackListener.onReplaceFragment(RegisterFragment.newInstance(accountEdit.getText().toString().trim(),guestId,token), true);
            } else {
                AnalysisUtils.getInstance("pg_account", "btn_register", "").trackButton(mActivity);
                callBackListener.onReplaceFragment(RegisterFragment.newInstance(accountEdit.getText().toString().trim(),"",""), true);
            }

        } else if (viewId == PayWebDialog.getIdResId("dalvadex_tv_btn_forget_pwd", mContext)) {//忘记密码
            if(isBinding) {
                AnalysisUtils.getInstance("pg_bind_account", "btn_bind_forget", "").trackButton(mActivity);
            } else {
                AnalysisUtils.getInstance("pg_account", "btn_forget", "").trackButton(mActivity);
            }
            // The same ChangePwdFragment opens in both modes; only the analytics event above
            // depends on isBinding.
            callBackListener.onReplaceFragment(ChangePwdFragment.newInstance(accountEdit.getText().toString().trim()), true);

        } else if (viewId == PayWebDialog.getIdResId("dalvadex_btn_login", mContext)) {
            // The checks run in a fixed order: agreement, empty account, empty password, password
            // length, then double click. Each failure stops the submit before any request is made.
            if(!agreementView.isChecked()) {
                DHUIHelper.ShowToast(mActivity, PayWebDialog.getStringValue("dalvadex_agreement_waring_str", mActivity));
                return;
            }
            if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                DHUIHelper.ShowToast(mContext, "账号/手机号不能为空");
            } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
                DHUIHelper.ShowToast(mContext, "密码不能为空");
            } else {
                String name = accountEdit.getText().toString().trim();
                String pwd = passwordEdit.getText().toString().trim();

                // The length is measured on the trimmed password, so "12345 " with a trailing
                // space counts as 5 characters and is rejected.
                if (pwd.length() < 6) {
                    DHUIHelper.ShowToast(mContext, "密码不能少于6位");
                    return;
                }
                if (ClickUtils.isFastDoubleClick(v)) { //防止连续点击重复提交
                    Log.d("重复提交");
                    return;
                }
                // The request starts only from checkSecurity's onSuccess. onFail is empty, so on
                // failure no loading dialog appears and nothing is sent.
                LoginManager.getInstance().checkSecurity(mContext, new MessageListener() {
                    @Override
                    public void onSuccess(int code, String message) {
                        loadingDialog.showDialog();
                        if (isBinding) {
                            AnalysisUtils.getInstance("pg_bind_account", "btn_bind_account", guestId).trackButton(mActivity);
                            // Both requests pass the platform's activity instead of this
                            // fragment's activity, and both use loginCallBack, which checks
                            // isBinding when the result arrives.
                            LoginManager.getInstance().bindUserAccount(DALVADEXPlatform.getInstance().getActivity(), guestId, token, name, pwd, loginCallBack);
                        } else {
                            AnalysisUtils.getInstance("pg_account", "btn_account", "").trackButton(mActivity);
                            AnalysisUtils.getInstance().trackLogin(mActivity, "account");
                            LoginManager.getInstance().accountLogin(DALVADEXPlatform.getInstance().getActivity(), name, pwd, loginCallBack);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                    }
                });
            }

        } 
    }

    /**
     * Created together with the fragment, so it reads isBinding, the listeners and loadingDialog
     * when a response arrives, not when the request is sent.
     */
    private DHHttpCallBack<String> loginCallBack = new DHHttpCallBack<String>() {

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // The loading dialog is dismissed first. A network failure then sends the same fixed
            // message to the listener that matches the mode, and nothing is reported if that
            // listener is null.
            loadingDialog.dismissDialog();
            if(!isBinding&&loginListener != null) {
                loginListener.onLoginFail("网络异常");
            }
            if(isBinding&&linkListener != null) {
                linkListener.onFail("网络异常");
            }
        }

        @Override
        public void onSuccess(String result) {
            super.onSuccess(result);
            loadingDialog.dismissDialog();
            if(!isBinding&&loginListener != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // For login, result codes 10000, 11035 and 11004 finish the host through
                    // onFinish(false) before handleLoginResult reads the response. A JSON parse
                    // error is swallowed, so handleLoginResult still runs with the raw result.
                    if(json.optInt("resultCode") == 10000 || json.optInt("resultCode") == 11035 || json.optInt("resultCode") == 11004) {
                        callBackListener.onFinish(false);
                    }
                }
                catch (Exception e){

                }
                LoginManager.getInstance().handleLoginResult(mActivity,result,loginListener);
            } else {
                Log.e("loginListener is Null");
            }
            if(isBinding&&linkListener != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // For binding, only 10000 finishes the host. If the result is not valid JSON,
                    // handleLinkResult is skipped and linkListener receives a parse-failure
                    // message instead.
                    if(json.optInt("resultCode") == 10000) {
                        callBackListener.onFinish(false);
                    }

                    LoginManager.getInstance().handleLinkResult(mActivity,result,linkListener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    linkListener.onFail("绑定返回数据异常");
                }
            } else {
                Log.e("linkListener is Null");
            }

        }

        @Override
        public void onStart() {
            super.onStart();
        }

    };
}
