/*
 * First step of changing a password: the user enters or confirms an account (phone number or
 * email), and a verification code is requested for it. The next button is clickable only while the
 * trimmed input has at least 3 characters. A click runs LoginManager.checkSecurity, and only on
 * its success shows a loading dialog and calls sendPhoneCode with the purpose "chpwd". A result
 * code of 10000 replaces this screen with ChaptchaLoginFragment, carrying the number, the server
 * message and "chpwd". Any other code reveals a link text built from the passport host; tapping it
 * opens a browser chooser, or ProtocolWebActivity when no app can view the URL.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.server.DHUrl;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AccountEditText;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {

    private Button nextButton;
    private AccountEditText accountEdit;
    /**
     * Starts as an empty string but onCreate overwrites it with the argument value, which is
     * whatever newInstance received.
     */
    private String account = "";

    CallBackListener callBackListener;
    /**
     * Holds the passport link text, shown when sending the code returns a code other than 10000.
     */
    AgreementTextView agreementText;

    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * onCreate reads getArguments() without a null check, so create instances through this method,
     * which stores the value under the key "account".
     */
    public static ChangePwdFragment newInstance(String account) {
        ChangePwdFragment mFragment = new ChangePwdFragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        mFragment.setArguments(bundle);
        return mFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        account = bundle.getString("account");
        callBackListener = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        final View rootView = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_change_pwd_1_fragment", mContext), container, false);
        callBackListener.onChangeView(1);
        nextButton = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        accountEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        // Prefills the field with the passed account so the user can go on without retyping.
        accountEdit.setText(account);
        accountEdit.setHint("请使用手机号或邮箱");
        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateNextButton();
            }
        });

        agreementText = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv", mContext));
        // The link target appends /wap/index.aspx to the host looked up under "passportHost",
        // while the visible bold text shows only the host.
        String url = DHUrl.queryUrl(mContext, "passportHost", null);
        String str = "当前账号并没有绑定手机，请前往 <a href=\"" + url + "/wap/index.aspx\"><b>" + url + "</b></a> ，进行相关修改！";
        agreementText.setTextColor("#808080");
        agreementText.setClickTextColor("#f68900");
        // The agreement widget is reused here as a plain link text, so its checkbox is hidden.
        agreementText.hideCheckBox();
        agreementText.setText(str);

        agreementText.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {

            @Override
            public void onLinkClicked(String url) {
                // The URL handed to this listener goes to openUrl, which picks between an external
                // browser and the in-app page.
                openUrl(mContext, url);

            }

        });
        updateNextButton();
        return rootView;
    }

    /**
     * Repeats the binding of onCreateView against a supplied root view, including the link setup
     * and the initial button update.
     */
    private void initViews(View rootView) {
        callBackListener.onChangeView(1);
        nextButton = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        accountEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mContext));
        accountEdit.setText(account);
        accountEdit.setHint("请使用手机号或邮箱");
        accountEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
                updateNextButton();
            }
        });

        agreementText = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv", mContext));
        String url = DHUrl.queryUrl(mContext, "passportHost", null);
        String str = "当前账号并没有绑定手机，请前往 <a href=\"" + url + "/wap/index.aspx\"><b>" + url + "</b></a> ，进行相关修改！";
        agreementText.setTextColor("#808080");
        agreementText.setClickTextColor("#f68900");
        agreementText.hideCheckBox();
        agreementText.setText(str);

        agreementText.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {

            @Override
            public void onLinkClicked(String url) {

                openUrl(mContext, url);

            }

        });
        updateNextButton();
    }


    /**
     * Builds an ACTION_VIEW intent for the URL. If an external app can handle it, the user picks
     * one through a chooser. Otherwise the URL opens in ProtocolWebActivity with an empty string
     * as its other argument.
     */
    private static void openUrl(Context mContext, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity returns null when no installed app can view the URI; starting the intent
        // then would throw ActivityNotFoundException, so that case uses the in-app page.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            ComponentName componentName = intent.resolveActivity(mContext.getPackageManager());
            Log.d("jdoe = " + componentName.getClassName());
            // The chooser is shown even when a default browser is set, so the user always picks.
            mContext.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            ProtocolWebActivity.jumpToProtocol(mContext, "", url);
        }
    }

    /**
     * The threshold is 3 trimmed characters: "ab" keeps the button disabled and styled as failed,
     * "abc" enables it. There is no check that the text is a phone number or email.
     */
    final void updateNextButton() {
        if (accountEdit.getText().toString().trim().length() >= 3) {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        } else {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        }
    }

    public void onResume() {
        super.onResume();
        // Records the "pg_forget1" page view on each resume.
        AnalysisUtils.getInstance("pg_forget1", "").trackPage(mActivity);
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
        int id = v.getId();
        if (id == PayWebDialog.getIdResId("dalvadex_btn_next", mContext)) {//下一步
            final String phoneNum = accountEdit.getText().toString().trim();
            // Input that is empty after trimming stops here with a toast, before any network call.
            if (phoneNum.length() == 0) {
                DHUIHelper.ShowToast(mActivity, "账号或者手机号不能为空");
                return;
            }
            // Only this call's onSuccess goes on to send the code; its code argument is not
            // checked, so any success callback continues.
            LoginManager.getInstance().checkSecurity(mContext, new MessageListener() {
                @Override
                public void onSuccess(int code, String res) {
                    // The next-button click is tracked only after the security check passes, not
                    // on every tap.
                    AnalysisUtils.getInstance("pg_forget1", "btn_forget_next", "").trackButton(mActivity);
                    // Both sendPhoneCode callbacks dismiss this dialog, so it closes on success
                    // and on failure.
                    final LoadingDialog dialog = new LoadingDialog(mActivity);
                    dialog.showDialog();
                    // The purpose "chpwd" is passed on to ChaptchaLoginFragment as well, so the
                    // code screen receives the same purpose string.
                    LoginManager.getInstance().sendPhoneCode(mContext, phoneNum, "chpwd", new MessageListener() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            dialog.dismissDialog();
                            Log.d("code:" + code + "|msg:" + msg);
                            // Only 10000 moves forward; the server message is handed to
                            // ChaptchaLoginFragment as its second argument.
                            if (code == 10000) {//发送验证码成功
                                // trackCode records 0 on this path and 1 on both failure paths.
                                AnalysisUtils.getInstance("pg_forget1", "").trackCode(mActivity, "code_send_modify", 0, "");
                                callBackListener.onReplaceFragment(ChaptchaLoginFragment.newInstance(phoneNum, msg, "chpwd"), true);
                            } else {
                                AnalysisUtils.getInstance("pg_forget1", "").trackCode(mActivity, "code_send_modify", 1, "");
                                // The field is set only during view creation, so it is
                                // null-checked before the passport link is made visible.
                                if (agreementText != null) {
                                    agreementText.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onFail(String msg) {
                            // This failure shows no toast; it only closes the dialog, logs and
                            // tracks.
                            dialog.dismissDialog();
                            Log.d("msg:" + msg);
                            AnalysisUtils.getInstance("pg_forget1", "").trackCode(mActivity, "code_send_modify", 1, "");
                        }
                    });
                }

                @Override
                public void onFail(String msg) {
                    // When the security check fails, its message is shown and no code is
                    // requested.
                    DHUIHelper.ShowToast(mContext, msg);
                }
            });

        } else if (id == PayWebDialog.getIdResId("dalvadex_phone_login_btn", mContext)) {
            // The phone-login button opens ProtocolWebActivity with no URL or other extras.
            Intent intent = new Intent(mContext, ProtocolWebActivity.class);
            mContext.startActivity(intent);
        }
    }

}
