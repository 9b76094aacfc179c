/*
 * Registers a new account from an account-and-password form, then either returns to the previous
 * page or binds a guest to the new account. newInstance packs the account, guest id and token into
 * arguments, and onCreate unpacks them and looks up the host activity's callbacks. onCreateView
 * wires the two inputs and the agreement view so that every change reruns
 * updateRegisterButtonState. On a tap, onClick validates the form, waits for LoginManager's
 * security check, then posts the registration; the result code decides between going back and
 * calling bindAfterRegister. Before leaving, the registered name is written to the static
 * AccountLoginFragment.account field.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private Button registerButton;
    private AccountEditText accountEdit;
    private PasswordEditText passwordEdit;
    private AgreementTextView agreementTextView;
    /**
     * account, guestId and token start as empty strings, but onCreate overwrites them with bundle
     * values, which are null if newInstance was given null.
     */
    private String account = "";
    CallBackListener callBackListener;
    LoginListener loginListener;
    LinkListener linkListener;
    /**
     * An empty guestId means plain registration; a non-empty one sends a successful registration
     * on to bindAfterRegister.
     */
    String guestId = "";
    String token ="";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public RegisterFragment() {
    }

    /**
     * This is the intended way to build the fragment, because onCreate reads getArguments()
     * without a null check.
     */
    public static RegisterFragment newInstance(String account,String guestid,String token){
        RegisterFragment mFragment = new RegisterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account",account);
        bundle.putString("guestid",guestid);
        bundle.putString("token",token);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        account = bundle.getString("account");
        guestId = bundle.getString("guestid");
        token = bundle.getString("token");
        // The three listeners come from the host activity; callBackListener is dereferenced
        // without a check in onCreateView and in the response handlers, so the host must provide
        // it.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        // Layouts, ids and drawables are resolved by name at runtime through PayWebDialog, so
        // these strings must match resource names in the package.
        View rootView = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_register_fragment", mContext), container, false);

        callBackListener.onChangeView(1);
        registerButton = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_btn_register", mContext));
        registerButton.setOnClickListener(this);
        accountEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        passwordEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));
        accountEdit.setText(account);
        accountEdit.setHint("请使用邮箱注册");
        passwordEdit.setHint("6-20位数字字母组合");
        agreementTextView = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv", mContext));
        // The agreement text embeds two link spans, taken from UserAgreedUtils at indexes 0 and 1,
        // between fixed wording.
        String checklink = "我已阅读并同意  “" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”和 “" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
        agreementTextView.setText(checklink);
        agreementTextView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String urlStr) {
                // A tapped agreement link opens ProtocolWebActivity on that URL with an empty
                // title argument.
                ProtocolWebActivity.jumpToProtocol(mContext,"",urlStr);
            }
        });
        // Both callbacks re-evaluate the button, so either outcome from the agreement view
        // refreshes its state.
        agreementTextView.setMessageListener(new MessageListener() {
            @Override
            public void onSuccess(int type, String msg) {
                updateRegisterButtonState();
            }

            @Override
            public void onFail(String msg) {
                updateRegisterButtonState();
            }
        });

        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateRegisterButtonState();
            }
        });

        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateRegisterButtonState();
            }
        });

        // Runs once up front so a prefilled account and the initial agreement state are reflected
        // before any edit.
        updateRegisterButtonState();
        return rootView;
    }

    private void initViews(View view) {
        callBackListener.onChangeView(1);
        registerButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_register", mContext));
        registerButton.setOnClickListener(this);
        accountEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        passwordEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));
        accountEdit.setText(account);
        accountEdit.setHint("请使用邮箱注册");
        passwordEdit.setHint("6-20位数字字母组合");
        agreementTextView = view.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv", mContext));
        String checklink = "我已阅读并同意  “" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) + "”和 “" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1) + "”";
        agreementTextView.setText(checklink);
        agreementTextView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String urlStr) {
                ProtocolWebActivity.jumpToProtocol(mContext,"",urlStr);
            }
        });
        agreementTextView.setMessageListener(new MessageListener() {
            @Override
            public void onSuccess(int type, String msg) {
                updateRegisterButtonState();
            }

            @Override
            public void onFail(String msg) {
                updateRegisterButtonState();
            }
        });

        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateRegisterButtonState();
            }
        });

        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateRegisterButtonState();
            }
        });

        updateRegisterButtonState();
    }

    /**
     * Enables the button only when the trimmed password has at least 6 characters, the trimmed
     * account has at least 3, and the agreement is ticked. For example, account "ab" with password
     * "abc123" and the box ticked stays disabled, and a password of " 12345 " trims to 5
     * characters and also fails. No upper length limit is checked.
     */
    final void updateRegisterButtonState() {
        String name = accountEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString().trim();
        // Logs only the lengths and the checkbox state, not the values.
        Log.d("name:" + name.length() + "|pwd:" + pwd.length() + "|isChecked:" + agreementTextView.isChecked());
        if (passwordEdit.getText().toString().trim().length() >= 6 && accountEdit.getText().toString().trim().length() >= 3 && agreementTextView.isChecked()) {
            registerButton.setClickable(true);
            // Clickability and the background drawable always change together, so the button's
            // look tracks whether taps are accepted.
            registerButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        } else {
            registerButton.setClickable(false);
            registerButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view under "pg_register" is tracked on every resume, not only the first.
        AnalysisUtils.getInstance("pg_register","").trackPage(mActivity);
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

    public void onClick(View v) {
        // The view id is compared against an id looked up by name at runtime.
        if (v.getId() == PayWebDialog.getIdResId("dalvadex_btn_register", mContext)) {
            final String name = accountEdit.getText().toString().trim();
            final String pwd = passwordEdit.getText().toString().trim();

            // The checks run in order (empty account, empty password, unticked agreement), and
            // each shows a toast and stops at the first failure.
            if (DHTextUtils.isEmpty(name)) {
                DHUIHelper.ShowToast(mContext, "邮箱不能为空");
                return;
            }
            if (DHTextUtils.isEmpty(pwd)) {
                DHUIHelper.ShowToast(mContext, "密码不能为空");
                return;
            }
            if (!agreementTextView.isChecked()){
                DHUIHelper.ShowToast(mContext,"请先同意用户服务协议和隐私协议");
                return;
            }


            //防止多次点击
            if (ClickUtils.isFastClick(v)){
                Log.d("重复提交");
                return;
            }


            // The registration request is sent only after the security check succeeds; otherwise
            // its message is shown and nothing is posted.
            LoginManager.getInstance().checkSecurity(mContext, new MessageListener() {
                @Override
                public void onSuccess(int type, String msg) {
                    AnalysisUtils.getInstance("pg_register","btn_register", "").trackButton(mActivity);
                    Activity activity = mContext;
                    DHHttpCallBack<String> callBack = new DHHttpCallBack<String>(mContext){
                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            int resultCode = 0;
                            String resultMsg = "";
                            try {
                                JSONObject obj = new JSONObject(response);
                                // optInt returns 0 when resultCode is missing, which falls to the
                                // final else and shows resultInfo, or an empty string if that is
                                // missing too.
                                resultCode = obj.optInt("resultCode");
                                resultMsg = obj.optString("resultInfo");
                                // On 10000, a page with no guest id simply goes back, and one with
                                // a guest id binds the guest to the new account.
                                if (resultCode == 10000){
                                    DHUIHelper.ShowToast(mContext,"注册成功");
                                    AccountLoginFragment.account = name;
                                    if (TextUtils.isEmpty(guestId))
                                    	callBackListener.onBackPress();
                                    else
                                    bindAfterRegister(name,pwd);
                                }else if (resultCode == 12004){
                                    DHUIHelper.ShowToast(mContext,resultMsg);
                                    AccountLoginFragment.account = name;
                                    callBackListener.onBackPress();
                                }else{
                                    DHUIHelper.ShowToast(mContext,resultMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, int errorNo,String strMsg) {
                            super.onFailure(error, errorNo,strMsg);
                            // Any transport failure shows the same generic toast, whatever errorNo
                            // is.
                            DHUIHelper.ShowToast(mActivity, "网络异常或请求超时");

                        }
                    };
                    // Logs only whether a session_id is cached, not its value.
                    Log.d("session_id set:" + !TextUtils.isEmpty(CacheManager.getString("session_id")));
                    // The host config is loaded before getLoginHost so the URL uses current
                    // settings.
                    HostConfig.load();
                    String url = HostConfig.getLoginHost(activity) + "/Native/AjaxRegSDKHandler.ashx";
                    // ConcurrentHashMap rejects null values, so a null from getInviteCode, or any
                    // null entry, makes put throw before the request is sent.
                    ConcurrentHashMap params = new ConcurrentHashMap<>();
                    params.put("action", "accountreg");
                    params.put("appid", "" + LoginManager.getAppId(activity));
                    params.put("username", name);
                    // The name is sent trimmed, and the password is sent as the MD5 of the trimmed
                    // text.
                    params.put("userpwd", DHSecurityUtils.getMd5(pwd));
                    params.put("invitecode", LoginManager.getInviteCode(activity));
                    DHHttpUtils.post(activity, url, params, callBack);
                }

                @Override
                public void onFail(String msg) {
                    DHUIHelper.ShowToast(mContext, msg);
                }
            });



        }

    }
    /**
     * "注册并绑定": binds the guest to the account just registered. The result is a bind result,
     * so it goes to the page's link listener (as the account bind on AccountLoginFragment does):
     * 10000 closes the page.
     */
    private void bindAfterRegister(String account, String password){

        // Uses the guest id and token from the arguments with the trimmed name and password passed
        // in from onClick.
        LoginManager.getInstance().bindUserAccount(mActivity, guestId, token, account, password, new DHHttpCallBack<String>(mActivity) {

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // Network failures reach the user only through linkListener; without one, nothing
                // is shown.
                if (linkListener != null) {
                    linkListener.onFail("网络异常");
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                if (linkListener != null){
                    try {
                        JSONObject json = new JSONObject(response);
                        int res = json.optInt("resultCode");
                        // A 10000 result closes the flow through onFinish(false) first;
                        // handleLinkResult below still receives the response for every code.
                        if (res == 10000){
                            callBackListener.onFinish(false);
                        }

                    }catch (Exception e){

                    }
                    LoginManager.getInstance().handleLinkResult(mActivity, response, linkListener);
                }else{
                    // Without a link listener, the response is only logged and the page stays
                    // open.
                    Log.e("linkListener is Null");
                }
            }

        });
    }
}
