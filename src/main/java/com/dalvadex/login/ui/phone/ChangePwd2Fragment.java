/*
 * Second step of a password reset: the account and token arrive through the fragment arguments,
 * the screen shows the account in the prompt, and it collects a new password. updateNextButton
 * keeps the next button clickable and styled as active only while the trimmed input has at least 6
 * characters, and every edit re-runs it. On click, the input is checked again for 6 to 20
 * characters and repeat taps are dropped. It then sends account, password and token to
 * LoginManager.resetPassword. A result code of 10000 swaps this screen for AccountLoginFragment
 * with the same account.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.PasswordEditText;
import com.dalvadex.common.ui.widget.listener.EditTextChangedListener;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.pay.util.PayWebDialog;

/**
 * Account and token live only in the arguments Bundle, so they are read back in onCreate rather
 * than passed to a constructor.
 */
public class ChangePwd2Fragment extends BaseFragment implements View.OnClickListener {

    private String account;
    private String token;

    /**
     * Set in onAttach and used for drawables, toasts, analytics and the reset request.
     */
    private Activity mActivity;

    private Button nextButton;
    private PasswordEditText passwordEdit;
    private TextView tipsView;

    /**
     * Host callback fetched in onCreate; onCreateView calls it at once, so it must be available
     * before the view is built.
     */
    private CallBackListener callback;
    private View view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * onCreate reads getArguments() without a null check, so instances must come from this method,
     * which stores both values under the keys "account" and "token".
     */
    public static ChangePwd2Fragment newInstance(String account, String token) {
        ChangePwd2Fragment mFragment = new ChangePwd2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("account", account);
        bundle.putString("token", token);
        mFragment.setArguments(bundle);
        return mFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        account = bundle.getString("account");
        token = bundle.getString("token");
        callback = getActivityCallback(CallBackListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        Log.d("onCreateView");
        // Layout, view IDs and drawables are looked up from name strings instead of R constants.
        final View rootView = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_change_pwd_2_fragment", mContext), container, false);
        callback.onChangeView(1);
        nextButton = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        passwordEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));
        tipsView = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_textview_tips", mContext));
        // The account is wrapped in a font tag so Html.fromHtml shows it in colour inside the
        // prompt sentence.
        String str = "请设置账号 <font color='#00a0e9'>" + account + "</font> 的密码。";
        tipsView.setText(Html.fromHtml(str));
        passwordEdit.setHint("6-20位数字字母组合");
        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
               updateNextButton();
            }
        });
        // Sets the initial button state, which starts disabled while the field is empty.
        updateNextButton();
        return rootView;
    }

    /**
     * Repeats the widget binding of onCreateView against a supplied root view, including another
     * onChangeView(1) call.
     */
    private void initViews(View rootView) {
        callback.onChangeView(1);
        nextButton = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_btn_next", mContext));
        nextButton.setOnClickListener(this);
        passwordEdit = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_pwd", mContext));
        tipsView = rootView.findViewById(PayWebDialog.getIdResId("dalvadex_textview_tips", mContext));
        String str = "请设置账号 <font color='#00a0e9'>" + account + "</font> 的密码。";
        tipsView.setText(Html.fromHtml(str));
        passwordEdit.setHint("6-20位数字字母组合");
        passwordEdit.setEditTextChangedListener(new EditTextChangedListener() {
            @Override
            public void onEditTextChanged() {
               updateNextButton();
            }
        });
        updateNextButton();
    }



    /**
     * Only a lower bound is applied here, so a 25-character entry still enables the button and
     * onClick enforces the upper limit. Example: "  abc12 " trims to 5 characters and leaves the
     * button disabled.
     */
    final void updateNextButton() {

        String pwd = passwordEdit.getText().toString().trim();
        // Only the length is logged, not the password text.
        Log.d("pwd:"+pwd.length());
        if (passwordEdit.getText().toString().trim().length() >= 6) {
            nextButton.setClickable(true);
            nextButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor",mActivity));
        } else {
            nextButton.setClickable(false);
            nextButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail",mActivity));
        }
    }

    public void onResume() {
        super.onResume();
        // Records the "pg_forget2" page view on every resume, including returns from the
        // background.
        AnalysisUtils.getInstance("pg_forget2", "").trackPage(mActivity);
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
        if (v.getId() == PayWebDialog.getIdResId("dalvadex_btn_next", mContext)) {
            String pwd = passwordEdit.getText().toString().trim();
            // Bounds are inclusive after trimming: 6 and 20 characters pass, 5 or 21 show the
            // format toast.
            if(pwd.length()>=6 && pwd.length()<=20){
                // A second quick tap returns here, so only one reset request is sent.
                if (ClickUtils.isFastDoubleClick(v)) {
                    Log.d("重复提交");
                    return;
                }else{
                    AnalysisUtils.getInstance("pg_forget2", "btn_newpassword", "").trackButton(mActivity);
                    if (!TextUtils.isEmpty(pwd)) {
                        // The token from the previous step goes with the new password; the
                        // server's answer comes back through the listener.
                        LoginManager.getInstance().resetPassword(mActivity, account, pwd, token, new MessageListener() {
                            @Override
                            public void onSuccess(int code, String msg) {
                                // The server message is shown whatever the code, and the screen
                                // stays in place unless the code is 10000.
                                DHUIHelper.ShowToast(mActivity, msg);
                                if (code == 10000) {
                                    callback.onReplaceFragment(AccountLoginFragment.newInstance(account), true);
                                }
                            }

                            @Override
                            public void onFail(String msg) {
                                DHUIHelper.ShowToast(mActivity, msg);
                            }
                        });
                    } else {
                        DHUIHelper.ShowToast(mActivity, "密码不能为空");
                    }
                }
            }else{
                DHUIHelper.ShowToast(mActivity, "请输入6-20位数字字母登录密码，区分大小写，不允许特殊字符。");
            }
        }else if(v.getId() == PayWebDialog.getIdResId("dalvadex_phone_login_btn", mContext)){
        }
    }

}
