/*
 * Shows the one-tap login screen, filling it with the carrier name and phone number from
 * ShanyanApi and an agreement line built from its protocol link plus two links from
 * UserAgreedUtils. Both activity callbacks are looked up in onCreate and used later from click
 * handlers. The change button swaps in PhoneLoginFragment through CallBackListener. The login
 * button works only with the agreement checked: it shows a loading dialog and calls
 * ShanyanApi.doLogin. On success the channel id is stored and the user info goes to LoginManager
 * before the host is told to finish; failure and cancel go to the activity's LoginListener.
 */
package com.dalvadex.login.ui.quick;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.LoadingDialog;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.channel.shanyan.ShanyanApi;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.ui.phone.PhoneLoginFragment;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;

public class QuickLoginFragment extends BaseFragment implements View.OnClickListener {

    private View view;
    private Button loginButton;
    private TextView telecomView;
    private TextView phoneNumView;
    private AgreementTextView agreementView;
    private CallBackListener callBackListener;
    private LoginListener loginListener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The arguments bundle is empty, because all screen data is read from ShanyanApi when the
     * views are built.
     */
    public static QuickLoginFragment newInstance() {
        QuickLoginFragment mFragment = new QuickLoginFragment();
        Bundle bundle = new Bundle();
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onCreateView, so both listeners are already set when onClick and
        // the login callbacks use them.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        // Layout and view ids are looked up by resource name through PayWebDialog helpers with
        // mContext, not by generated constants.
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_quick_login_fragment", mContext), container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        // The fragment is the click listener for both buttons, and onClick tells them apart by
        // comparing the resolved ids.
        view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_change", mContext)).setOnClickListener(QuickLoginFragment.this);
        telecomView = view.findViewById(PayWebDialog.getIdResId("dalvadex_quick_telecom", mContext));
        telecomView.setText(ShanyanApi.getInstance().getTelecom());
        phoneNumView = view.findViewById(PayWebDialog.getIdResId("dalvadex_quick_phonenum", mContext));
        phoneNumView.setText(ShanyanApi.getInstance().getNumber());
        loginButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_login", mContext));
        loginButton.setOnClickListener(QuickLoginFragment.this);
        agreementView = view.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv", mContext));
        // Builds HTML for the AgreementTextView. The ShanyanApi protocol link is shown in bold
        // inside 《》, and the UserAgreedUtils links at index 0 and 1 follow it. For example, the
        // name X shows as 《X》, then link 0, then 、, then link 1.
        String protocolText = "我已阅读并同意<a href=\"" + ShanyanApi.getInstance().getProtocolUrl() + "\"><b>《" + ShanyanApi.getInstance().getProtocolName() + "》</b></a>" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0) +
                "、" + UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(1);

        agreementView.setText(protocolText);
        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String mUrl) {
                // Every link opens ProtocolWebActivity with an empty title and the clicked URL, so
                // all agreement pages use the same viewer.
                ProtocolWebActivity.jumpToProtocol(mContext, "", mUrl);
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Ids are resolved again by the same names used in initViews, so the comparisons match
        // only while those names stay identical in both places.
        int id = v.getId();
        if (id == PayWebDialog.getIdResId("dalvadex_tv_btn_change", mContext)) {
            DHLogger.d("430011::SDK_CLIENT_LOGIN_SY_CHANGE", "401", DHLogJson.Json().log("打开闪验登录界面 切换其他登录方式").toJson());
            callBackListener.onReplaceFragment(PhoneLoginFragment.newInstance(false, "", ""), true);
        } else if (id == PayWebDialog.getIdResId("dalvadex_btn_login", mContext)) {
            // With the box unchecked, no login starts and only a warning toast is shown.
            if (agreementView.isChecked()) {
                // The local dialog is captured by the callback and dismissed on success, failure
                // and cancel.
                LoadingDialog dialog = new LoadingDialog(mActivity);
                dialog.showDialog();
                ShanyanApi.getInstance().doLogin(mActivity, new LoginListener() {
                    @Override
                    public void onLoginSuccess(String userInfo) {
                        // Copies the cached shanyan_channelId into login_channelId before handing
                        // the result to LoginManager.
                        CacheManager.put("login_channelId",CacheManager.getString("shanyan_channelId"));
                        LoginManager.getInstance().handleLoginResult(mActivity, userInfo, loginListener);
                        dialog.dismissDialog();
                        // Tells the host to finish with isCancel false once the result has been
                        // passed on.
                        callBackListener.onFinish(false);

                    }

                    @Override
                    public void onLoginFail(String s) {
                        dialog.dismissDialog();
                        // The failure text from ShanyanApi goes to the activity listener
                        // unchanged.
                        loginListener.onLoginFail(s);
                    }

                    @Override
                    public void onLogoutSuccess() {

                    }

                    @Override
                    public void onLoginCancel() {
                        dialog.dismissDialog();
                        loginListener.onLoginCancel();
                    }
                });
            } else {
                DHUIHelper.ShowToast(mActivity, PayWebDialog.getStringValue("dalvadex_agreement_waring_str", mActivity));
            }
        }
    }
}
