/*
 * Shows a modal dialog that asks for an activation code for the account in a login result and
 * posts it to the login server. newInstance stores the LoginReturn in the arguments, onCreate
 * reads it back, and onCreateView styles the window and wires the views, so the dialog has to be
 * built through newInstance before it is shown. The activate button sends the trimmed code with
 * the app id and account id; a success response closes the dialog and reports onSuccess to the
 * registered DialogCallBack, while the close icon dismisses it and reports onFail.
 */
package com.dalvadex.login.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.pay.util.PayWebDialog;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.login.common.entities.LoginReturn;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationCodeDialog extends BaseDialogFragment {

    /**
     * Public so Android can make the dialog anew; callers use newInstance, which sets the
     * arguments onCreate reads.
     */
    public ActivationCodeDialog() {
    }

    /**
     * Stores the bean under "loginBean", the same key onCreate reads, so it is found again when
     * the fragment is recreated from its arguments; putSerializable requires LoginReturn to be
     * Serializable.
     */
    public static ActivationCodeDialog newInstance(LoginReturn accountBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("loginBean", accountBean);
        ActivationCodeDialog dialog = new ActivationCodeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Set only in onCreate; bindViews reads it without a check, so it has to be non-null by the
     * time the view is built.
     */
    LoginReturn loginBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loginBean = (LoginReturn) bundle.getSerializable("loginBean");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_activation_code",mActivity), container, false);
        // Neither outside taps nor the back key close the dialog, so in this class it is dismissed
        // only by the close icon or a successful activation.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);//去除默认的白底色
            window.setGravity(Gravity.CENTER);// 设置对话框居中显示
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // Asks for the soft keyboard to be shown when the window gets focus, so the code can
            // be typed at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setAttributes(params);
            window.setDimAmount(0.2F);//设置窗口背景暗化程度
        }
        bindViews(view);
        // Records a page view for the activation screen each time the view is created.
        AnalysisUtils.getInstance("pg_activation", "").trackPage(mActivity);
        return view;
    }
    EditText seqEditText;
    private Button activateButton;
    private TextView tipTextView;
    private void bindViews(View view){
        view.findViewById(PayWebDialog.getIdResId("dalvadex_back_img_button",mActivity)).setVisibility(View.INVISIBLE);//小箭头
        view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close",mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismisses first, then tells the caller the activation was given up; with no
                // callback set, only the dismissal happens.
                if (dialogCallBack != null) {
                    dialogCallBack.onFail();
                }
            }
        });//关闭
        seqEditText = view.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_activation",mActivity));
        activateButton = view.findViewById(PayWebDialog.getIdResId("dalvadex_btn_activation",mActivity));
        tipTextView = view.findViewById(PayWebDialog.getIdResId("dalvadex_textview_activation",mActivity));
        // The account chosen by getShowAccount is shown in a colored span, rendered through
        // Html.fromHtml.
        String text = "请为账号   <font color='#00a0e9'>"+ loginBean.getShowAccount()+"</font> 进行激活";
        tipTextView.setText(Html.fromHtml(text));
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String seq = seqEditText.getText().toString().trim();
                // Input made only of spaces trims to empty and just raises a toast; no request is
                // sent.
                if(TextUtils.isEmpty(seq)){
                    DHUIHelper.ShowToast(mActivity,"请输入激活码");
                } else {
                    // 上报统计：激活帐号
                    AnalysisUtils.getInstance("pg_activation","btn_activation", "").trackButton(mActivity);
                    // The activity is captured once to build and send the request, while the
                    // response handlers use mActivity.
                    final Activity activity = mActivity;
                    String accountid = loginBean.getAccountid();
                    DHHttpCallBack<String> handlerCallBack = new DHHttpCallBack<String>(mActivity) {
                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            // A network failure goes only to the base callback: this class shows
                            // no toast, calls no DialogCallBack method and leaves the dialog open
                            // for another try.
                            super.onFailure(error, errorNo, strMsg);
                        }

                        @Override
                        public void onSuccess(String value) {
                            super.onSuccess(value);
                            try {
                                // A body that is not JSON lands in the catch, which shows a
                                // parse-failure toast and keeps the dialog open.
                                JSONObject object = new JSONObject(value);
                                int code = object.optInt("resultCode");
                                String msg = object.optString("resultInfo");
                                // resultCode 10000 is success; the dialog stays open on any other
                                // code so the user can retry, showing resultInfo. Only closing
                                // the dialog gives up (onFail), so the caller hears one outcome.
                                if(code == 10000){
                                    DHUIHelper.ShowToast(mActivity,"激活成功");
                                    if(dialogCallBack != null){
                                        dialogCallBack.onSuccess();
                                    }
                                    dismiss();
                                } else {
                                    DHUIHelper.ShowToast(mActivity,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DHUIHelper.ShowToast(mActivity,"解析失败");
                            }
                        }
                    };
                    // Form POST to the login host with action activateaccount. ConcurrentHashMap
                    // rejects null values, so accountid must be non-null here; seq never is,
                    // having come from trim.
                    String url = HostConfig.getLoginHost(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                    ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                    params.put("action", "activateaccount");
                    // Appending an empty string turns the app id into its decimal text.
                    params.put("appid", LoginManager.getAppId(activity) + "");
                    params.put("accountid", accountid);
                    params.put("seq", seq);
                    DHHttpUtils.post(activity, url, params, handlerCallBack);
                }
            }
        });
    }

    /**
     * Set this before the user acts; with no callback, outcomes show only as toasts and dismissal.
     */
    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    DialogCallBack dialogCallBack;
    public interface DialogCallBack {
        void onSuccess();
        void onFail();
    }
}
