package com.dalvadex.login.ui.phone;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.config.SecurityChecker;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.channel.qq.QQApi;
import com.dalvadex.login.channel.taptap.TapApi;
import com.dalvadex.login.channel.wechat.WechatApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.pay.util.PayWebDialog;

/**
 * The login page: a phone number and its SMS code, guest login, account login, and the WeChat, QQ
 * and TapTap sign-ins. In link mode (a guest binds a real account) the same page binds the guest
 * accountId/token instead: no guest login, the agreement is taken as accepted, and every way goes
 * to its bind request.
 *
 * Its listeners are the classes PhoneLoginFragment$1..$3 and PhoneLoginFragment$LoginAdapter$1..$7
 * standing next to this file; this class therefore declares no anonymous class of its own, whose
 * compiled names would collide with them.
 */
public class PhoneLoginFragment extends BaseFragment implements View.OnClickListener {

    LoginListener loginListener;
    LinkListener linkListener;
    CallBackListener callBackListener;
    LoadingDialog loadingDialog;
    /** The get-code button: clickable only while the number is a valid phone number. */
    Button getCodeButton;

    private boolean linkMode = false;
    private String accountId = "";
    private String token = "";

    private EditText phoneEdit;
    private AgreementTextView agreementView;
    private LoginAdapter loginAdapter;
    private MessageListener phoneStateListener;

    public PhoneLoginFragment() {
    }

    /**
     * @param linkMode  true when a guest binds an account
     * @param accountId the guest's account id (link mode)
     * @param token     the guest's token (link mode)
     */
    public static PhoneLoginFragment newInstance(boolean linkMode, String accountId, String token) {
        PhoneLoginFragment mFragment = new PhoneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("linkMode", linkMode);
        bundle.putString("accountId", accountId);
        bundle.putString("token", token);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            linkMode = bundle.getBoolean("linkMode", false);
            accountId = bundle.getString("accountId", "");
            token = bundle.getString("token", "");
        }
        if (accountId == null) {
            accountId = "";
        }
        if (token == null) {
            token = "";
        }
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);
        loadingDialog = new LoadingDialog(mActivity);
        loginAdapter = new LoginAdapter();
        phoneStateListener = new PhoneLoginFragment$3(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_phone_login_fragment", mContext), container, false);
        callBackListener.onChangeView(1);

        phoneEdit = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_phone", mContext));
        getCodeButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_get_code", mContext));
        getCodeButton.setOnClickListener(this);

        View guestButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_guest_login", mContext));
        guestButton.setOnClickListener(this);
        guestButton.setVisibility(linkMode ? View.GONE : View.VISIBLE);

        TextView accountButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_account_login", mContext));
        accountButton.setOnClickListener(this);
        if (linkMode) {
            accountButton.setText("绑定已有账号");
        }

        // A sign-in channel is offered when it is switched on (dh_channel_<name>) and its SDK is set up.
        SecurityChecker checker = SecurityChecker.getInstance();
        showChannel(view, "dalvadex_btn_wechat",
                checker.isChannelEnabled(mContext, "wechat") && WechatApi.getInstance().isInited());
        showChannel(view, "dalvadex_btn_qq",
                checker.isChannelEnabled(mContext, "qq") && QQApi.getInstance().isInited());
        showChannel(view, "dalvadex_btn_taptap",
                checker.isChannelEnabled(mContext, "taptap") && TapApi.getInstance().isInited());

        agreementView = view.findViewById(PayWebDialog.getIdResId("dalvadex_login_atv", mContext));
        // Binding keeps the agreement the guest already accepted.
        if (linkMode) {
            agreementView.setVisibility(View.GONE);
            agreementView.setChecked(true);
        }
        String agreementStr = "我已阅读并同意" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0)
                + "和" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);
        agreementView.setText(agreementStr);
        agreementView.setOnLinkClickedleListener(new PhoneLoginFragment$1(this));
        agreementView.setMessageListener(new PhoneLoginFragment$2(this));

        phoneEdit.addTextChangedListener(new PhoneWatcher());
        refreshGetCodeButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalysisUtils.getInstance(pageName(), "").trackPage(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == PayWebDialog.getIdResId("dalvadex_btn_get_code", mContext)) {
            requestCode();
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_account_login", mContext)) {
            AnalysisUtils.getInstance(pageName(), "btn_account", "").trackButton(mActivity);
            if (linkMode) {
                callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(accountId, token), true);
            } else {
                callBackListener.onReplaceFragment(AccountLoginFragment.newInstance(""), true);
            }
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_guest_login", mContext)) {
            if (!checkAgreement() || ClickUtils.isFastDoubleClick(v)) {
                return;
            }
            AnalysisUtils.getInstance(pageName(), "btn_guest", "").trackButton(mActivity);
            loginAdapter.guestLogin();
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_wechat", mContext)) {
            if (!checkAgreement() || ClickUtils.isFastDoubleClick(v)) {
                return;
            }
            AnalysisUtils.getInstance(pageName(), "btn_wechat", accountId).trackButton(mActivity);
            loginAdapter.wechat();
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_qq", mContext)) {
            if (!checkAgreement() || ClickUtils.isFastDoubleClick(v)) {
                return;
            }
            AnalysisUtils.getInstance(pageName(), "btn_qq", accountId).trackButton(mActivity);
            loginAdapter.qq();
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_taptap", mContext)) {
            if (!checkAgreement() || ClickUtils.isFastDoubleClick(v)) {
                return;
            }
            AnalysisUtils.getInstance(pageName(), "btn_taptap", accountId).trackButton(mActivity);
            loginAdapter.taptap();
        }
    }

    /**
     * Opens the SMS code page for the number ("login", or "link" with the guest in link mode); that
     * page sends the code.
     */
    private void requestCode() {
        String phone = phoneEdit.getText().toString().trim();
        if (!checkAgreement()) {
            return;
        }
        if (!isPhoneNumber(phone)) {
            DHUIHelper.ShowToast(mContext, "请输入正确的手机号");
            return;
        }
        AnalysisUtils.getInstance(pageName(), "btn_code", accountId).trackButton(mActivity);
        String phoneStr = "请输入 " + phone.substring(0, 3) + "****" + phone.substring(7) + " 收到的验证码";
        if (linkMode) {
            callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(phone, phoneStr, accountId, token, "link"), true);
        } else {
            callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(phone, phoneStr, "login"), true);
        }
    }

    /**
     * True when the agreement is ticked; else the user is told to tick it.
     */
    private boolean checkAgreement() {
        if (agreementView.isChecked()) {
            return true;
        }
        DHUIHelper.ShowToast(mActivity, PayWebDialog.getStringValue("dalvadex_agreement_waring_str", mActivity));
        return false;
    }

    final void refreshGetCodeButton() {
        String phone = phoneEdit.getText().toString().trim();
        if (isPhoneNumber(phone)) {
            phoneStateListener.onSuccess(0, phone);
        } else {
            phoneStateListener.onFail("请输入正确的手机号");
        }
    }

    private void showChannel(View root, String idName, boolean shown) {
        View button = root.findViewById(PayWebDialog.getIdResId(idName, mContext));
        button.setOnClickListener(this);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private String pageName() {
        return linkMode ? "pg_bind" : "pg_main";
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static boolean isPhoneNumber(String phone) {
        return phone.matches("1\\d{10}");
    }

    /**
     * Keeps the get-code button in step with the number typed.
     */
    class PhoneWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshGetCodeButton();
        }
    }

    /**
     * Starts the guest login and the channel sign-ins (or, in link mode, the channel binds); the
     * results come back to the LoginAdapter$1..$7 listeners.
     */
    class LoginAdapter {
        PhoneLoginFragment fragment = PhoneLoginFragment.this;

        void guestLogin() {
            AnalysisUtils.getInstance().trackLogin(fragment.mActivity, "guest");
            fragment.loadingDialog.showDialog();
            LoginManager.getInstance().mobileUserLogin(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$1(this));
        }

        void wechat() {
            if (fragment.linkMode) {
                WechatApi.getInstance().link(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$5(this));
            } else {
                WechatApi.getInstance().login(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$2(this));
            }
        }

        void qq() {
            if (fragment.linkMode) {
                QQApi.getInstance().link(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$6(this));
            } else {
                QQApi.getInstance().login(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$3(this));
            }
        }

        void taptap() {
            if (fragment.linkMode) {
                TapApi.getInstance().link(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$7(this));
            } else {
                TapApi.getInstance().login(fragment.mActivity, new PhoneLoginFragment$LoginAdapter$4(this));
            }
        }
    }
}
