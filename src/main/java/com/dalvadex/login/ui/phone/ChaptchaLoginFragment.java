/*
 * Drives the screen where a user types an SMS verification code sent to a phone number, then acts
 * on the finished code according to the mode string passed in the arguments. In "login" mode it
 * posts a code login, in "link" mode it posts a bind of a guest account to the phone, and in
 * "chpwd" mode it verifies the code and moves on to a change-password fragment. onCreate copies
 * the arguments into fields, and initViews wires up the code field and the resend label. Each
 * mode's server reply is handed to LoginManager and to the host activity's listeners. A 60-second
 * resend countdown is kept in static fields and shared by every instance: onResume rebuilds it
 * from the stored send time, and a Handler ticks it once a second until it reaches zero.
 */
package com.dalvadex.login.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.common.ui.widget.ChaptchachaEditText;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.CallBackListener;
import com.dalvadex.login.common.listener.LinkListener;
import com.dalvadex.login.common.listener.LoginListener;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机登录模块
 */
public class ChaptchaLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Send timestamp in milliseconds of the running countdown, or 0 when none is running. onResume
     * recomputes the remaining seconds only when this is non-zero, and updateCountdownView resets
     * it to 0 once the countdown ends.
     */
    static long lastSendTime = 0;
    /**
     * Seconds left before a resend is allowed. Because it is static, a new instance continues the
     * same countdown; initViews requests a code only when this is zero or below.
     */
    static int countdownSeconds = 0;

    String phoneNum;
    String guestId;
    String token;
    private String phoneNumStr;
    /**
     * Compared against "login", "link" and "chpwd"; with any other value a completed code triggers
     * nothing. It is also passed to sendPhoneCode.
     */
    String type; // 区分登陆方式


    TextView timeTextView;
    LoginListener loginListener;
    LinkListener linkListener;
    CallBackListener callBackListener;
    private TextView phoneNumTextView;

    private AgreementTextView agreementView;
    private Handler handler = new Handler();


    /**
     * Builds the fragment without guest credentials, so guestId and token are missing and onCreate
     * reads them back as empty strings.
     */
    public static  ChaptchaLoginFragment newInstance(String phoneNum,String phoneNumStr,String type){
        ChaptchaLoginFragment mFragment = new ChaptchaLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum",phoneNum);
        bundle.putString("phoneNumStr",phoneNumStr);
        bundle.putString("type",type);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    /**
     * Variant that carries guestId and token; only "link" mode sends them, in the bind request.
     */
    public static  ChaptchaLoginFragment newInstance(String phoneNum,String phoneNumStr,String guestId,String token,String type){
        ChaptchaLoginFragment mFragment = new ChaptchaLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNum",phoneNum);
        bundle.putString("phoneNumStr",phoneNumStr);
        bundle.putString("guestId", guestId);
        bundle.putString("token",token);
        bundle.putString("type",type);
        mFragment.setArguments(bundle);
        return mFragment;
    }


    final boolean isChangePwdType() {
        return "chpwd".equals(type);
    }
    private boolean isLoginType() {
        return "login".equals(type);
    }
    private boolean isLinkType() {
        return "link".equals(type);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString with a default returns the default for a missing or null entry, so every field
        // set here is non-null. This matters because the ConcurrentHashMap request parameters
        // built later reject null values.
        Bundle bundle = getArguments();
        phoneNum = bundle.getString("phoneNum", "");
        phoneNumStr = bundle.getString("phoneNumStr", "");
        guestId = bundle.getString("guestId", "");
        token = bundle.getString("token", "");
        type = bundle.getString("type", "");
        // callBackListener is used later without a null check, whereas loginListener and
        // linkListener are checked before each use in the reply callbacks.
        callBackListener = getActivityCallback(CallBackListener.class);
        loginListener = getActivityCallback(LoginListener.class);
        linkListener = getActivityCallback(LinkListener.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("onCreateView");
        View mView = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_chaptcha_login_fragment",mContext),container,false);
        initViews(mView);
        return  mView;
    }

    ChaptchachaEditText codeEditText;
    private void initViews(View mView) {
        callBackListener.onChangeView(1);
        codeEditText = mView.findViewById(PayWebDialog.getIdResId("dalvadex_chaptcha_et",mContext));
        timeTextView = mView.findViewById(PayWebDialog.getIdResId("dalvadex_chaptcha_time",mContext));
        phoneNumTextView = mView.findViewById(PayWebDialog.getIdResId("dalvadex_chaptcha_phone_num",mContext));
        timeTextView.setOnClickListener(this);
        agreementView = mView.findViewById(PayWebDialog.getIdResId("dalvadex_register_atv",mContext));
        // The agreement text is the fixed prompt followed by the link HTML at index 0 from
        // UserAgreedUtils. A clicked link opens in ProtocolWebActivity with an empty second
        // argument.
        String html = "输入验证码表示同意 "+UserAgreedUtils.getInstance(mActivity).getLinkSpanHtmlByIndex(0);
        agreementView.hideCheckBox();
        agreementView.setClickTextColor("#f68900");
        agreementView.setText(html);
        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                ProtocolWebActivity.jumpToProtocol(mContext, "", url);
            }
        });

        // Only inputComplete acts; invalidContent just logs. A completed code is dispatched by
        // mode, and each branch makes one request whose callback rechecks the mode and listener
        // before reporting.
        codeEditText.setInputCompleteListener(new ChaptchachaEditText.InputCompleteListener() {

            @Override
            public void invalidContent(String code) {
                Log.d("code:"+code);
            }

            @Override
            public void inputComplete(String code) {
                Log.d("code:"+code);
                if(isLoginType()) {
                    AnalysisUtils.getInstance().trackLogin(mActivity,"phone");
                    Activity activity = mContext;
                    DHHttpCallBack<String> loginCallBack = new DHHttpCallBack<String>(mActivity) {

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // Clears the entered code on every reply that arrives, whatever its
                            // result code, so the user can type a new one.
                            codeEditText.clearText();
                            if(isLoginType() && loginListener != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    int resultCode = jsonObject.optInt("resultCode");
                                    // Result codes 11004, 11035 and 10000 are all tracked as
                                    // success and close the flow with onFinish(false); any other
                                    // code is tracked as a failure. Either way, the raw reply is
                                    // then passed to LoginManager.handleLoginResult together with
                                    // loginListener.
                                    switch (resultCode){
                                        case 11004:
                                        case 11035:
                                        case 10000:
                                            AnalysisUtils.getInstance("pg_main","").trackCode(mActivity,"code_send_login",0,"");
                                            callBackListener.onFinish(false);
                                            break;
                                        default:
                                            AnalysisUtils.getInstance("pg_main","").trackCode(mActivity,"code_send_login",1,"");
                                            break;
                                    }
                                    LoginManager.getInstance().handleLoginResult(mActivity, t, loginListener);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not a JSON object reports a data error
                                    // instead of reaching handleLoginResult.
                                    loginListener.onLoginFail("返回数据异常");
                                }
                            }else
                                Log.e("loginListener is Null");
                        }

                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            super.onFailure(error, errorNo, strMsg);
                            // A transport failure is tracked as a failure and, when a listener is
                            // present, reported as a network error. Unlike a reply, it leaves the
                            // entered code in the field.
                            AnalysisUtils.getInstance("pg_main","").trackCode(mActivity,"code_send_login",1,"");
                            if(isLoginType() && loginListener != null)
                                loginListener.onLoginFail("网络异常");
                        }
                    };
                    Log.d("session_id present:" + (CacheManager.getString("session_id") != null));
                    // Login and link post to the same endpoint and are told apart only by the
                    // action parameter.
                    String url = HostConfig.getHost(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                    ConcurrentHashMap params = new ConcurrentHashMap();
                    params.put("action", "phonecodelogin");
                    params.put("appid", "" + LoginManager.getAppId(activity));
                    params.put("mobile", phoneNum);
                    params.put("phonecode", code);
                    DHHttpUtils.post(activity, url, params, loginCallBack);
                }else if(isChangePwdType()) {
                    // The listener's int parameter shadows the entered code string, so inside
                    // onSuccess, code is the server's result code.
                    LoginManager.getInstance().verifyPhoneCode(mActivity, phoneNum, code, new MessageListener() {

                        @Override
                        public void onSuccess(int code, String dataObj) {
                            // Only 10000 counts as success: it clears the field and replaces this
                            // screen with ChangePwd2Fragment, passing the phone number and the
                            // returned data string. Any other code, and onFail, is only tracked or
                            // logged, which leaves the user on this screen to retry.
                            if(10000 == code){
                                AnalysisUtils.getInstance("pg_msgcode","").trackCode(mActivity,"code_send_modify",0,"");
                                codeEditText.clearText();
                                //进入修改密码界面
                                callBackListener.onReplaceFragment(ChangePwd2Fragment.newInstance(phoneNum,dataObj), true);
                            }else
                                AnalysisUtils.getInstance("pg_msgcode","").trackCode(mActivity,"code_send_modify",1,"");
                        }

                        @Override
                        public void onFail(String msg) {
                            AnalysisUtils.getInstance("pg_msgcode","").trackCode(mActivity,"code_send_modify",1,"");
                            Log.d("验证失败");
                        }
                    });
                }else if(isLinkType()){
                    Activity activity = mActivity;
                    DHHttpCallBack<String> linkCallBack = new DHHttpCallBack<String>(mActivity) {
                        @Override
                        public void onFailure(Throwable error, int errorNo, String strMsg) {
                            super.onFailure(error, errorNo, strMsg);
                            if(isLinkType() && linkListener != null)
                                linkListener.onFail("网络异常");
                            AnalysisUtils.getInstance("pg_bind","").trackCode(mActivity,"code_send_login",1,"");
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            codeEditText.clearText();
                            if(isLinkType() && linkListener != null){
                                try {
                                    JSONObject jsonObject = new JSONObject(t);
                                    int resultCode = jsonObject.optInt("resultCode");
                                    // Unlike login, only 10000 is tracked as success here; the
                                    // reply is passed to handleLinkResult in every case.
                                    switch(resultCode){
                                        case 10000:
                                            AnalysisUtils.getInstance("pg_bind","").trackCode(mActivity,"code_send_login",0,"");
                                            callBackListener.onFinish(false);
                                            break;
                                        default:
                                            AnalysisUtils.getInstance("pg_bind","").trackCode(mActivity,"code_send_login",1,"");
                                            break;
                                    }
                                    LoginManager.getInstance().handleLinkResult(mActivity, t, linkListener);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    linkListener.onFail("返回数据异常");
                                }
                            }else
                                Log.e("linkListener is Null");
                        }
                    };
                    String url = HostConfig.getHost(activity) + "/Native/AjaxQuickLoginSDK.ashx";
                    ConcurrentHashMap params = new ConcurrentHashMap();
                    params.put("action", "mobilecodebind");
                    params.put("guestid", guestId);
                    params.put("token", token);
                    // Besides the guest credentials, the bind request sends the device MD5 value
                    // from DHDeviceUtils and the app id.
                    params.put("mobileinfo", DHDeviceUtils.getDeviceMD5(activity));
                    params.put("appid", "" + LoginManager.getAppId(activity));
                    params.put("phonecode", code);
                    params.put("mobile", phoneNum);
                    DHHttpUtils.post(activity, url, params, linkCallBack);
                }
            }
        });

        phoneNumTextView.setText(phoneNumStr);
        // In chpwd mode no code is requested here; the countdown simply starts at 60 seconds from
        // now. Other modes request a code only when no countdown is still running, so coming back
        // to this screen within the minute does not send another SMS.
        if(isChangePwdType()){
            ChaptchaLoginFragment.countdownSeconds = 60;
            ChaptchaLoginFragment.lastSendTime = System.currentTimeMillis();
        }else
            if(ChaptchaLoginFragment.countdownSeconds <=0)
                requestCode();
        updateCountdownView();
    }

    /**
     * Removing pending ticks first keeps at most one queued. Without it, each extra call from
     * onResume, requestCode or a send failure would add another runnable, and the count would drop
     * faster than once a second. At zero or below, it clears lastSendTime and makes the label a
     * clickable resend button; otherwise it shows the remaining seconds and schedules the next
     * tick.
     */
    final void updateCountdownView() {
        handler.removeCallbacks(countdownRunnable);
        if (countdownSeconds <= 0) {
            ChaptchaLoginFragment.lastSendTime = 0;
            timeTextView.setClickable(true);
            timeTextView.setText("点击重发");
            //修改背景
            timeTextView.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_chaptcha_et_bg_checked", mContext));
        } else {
            timeTextView.setClickable(false);
            timeTextView.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_chaptcha_et_bg_nor", mContext));
            timeTextView.setText(countdownSeconds + "秒后重发");
            handler.postDelayed(countdownRunnable, 1000);
        }
    }
    /**
     * Changes only clickability and background, not the label text. requestCode disables the label
     * after a passed security check and re-enables it after a failed one.
     */
    private void setSendButtonEnabled(boolean isSend) {
        if (isSend) {
            timeTextView.setClickable(true);
            timeTextView.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_chaptcha_et_bg_checked", mContext));
        } else {
            timeTextView.setClickable(false);
            timeTextView.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_chaptcha_et_bg_nor", mContext));
        }
    }

    /**
     * Each tick decrements the shared counter and redraws, and the redraw posts the next tick; the
     * chain stops when updateCountdownView sees zero. Starting from 60, after 60 ticks the counter
     * is 0 and the label reads 点击重发.
     */
    final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds --;
            updateCountdownView();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        AnalysisUtils.getInstance("pg_msgcode","").trackPage(mActivity);
        // When a send time is stored, the remaining seconds are recomputed from the clock, so time
        // that passed while no ticks ran, for example after onDestroy cancelled them, is still
        // counted. The integer division truncates: a send 25,900 ms ago gives 60 - 25 = 35
        // seconds, and anything over 60,000 ms resets the count to 0 and enables resend.
        if(ChaptchaLoginFragment.lastSendTime != 0){
            Log.d("time:"+(System.currentTimeMillis() - ChaptchaLoginFragment.lastSendTime));
            if(System.currentTimeMillis() - ChaptchaLoginFragment.lastSendTime > 1000 * 60){
                ChaptchaLoginFragment.countdownSeconds = 0;
                updateCountdownView();
            }else {
                ChaptchaLoginFragment.countdownSeconds = (int) (60 - (System.currentTimeMillis() - ChaptchaLoginFragment.lastSendTime)/1000);
                updateCountdownView();
            }
        }
        Log.d("onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick chain so the runnable no longer touches this instance's views. The static
        // counter keeps its last value, and lastSendTime lets the next instance recompute it.
        handler.removeCallbacks(countdownRunnable);
    }
    @Override
    public void onClick(View view) {
        // The resend label is the only view registered with this listener; its id is looked up by
        // name for the comparison.
        if(view.getId() == PayWebDialog.getIdResId("dalvadex_chaptcha_time",mContext)){
            requestCode();
        }
    }

    /**
     * Runs the security check first, and only on success disables the label and asks for the SMS.
     * The countdown restarts at 60 and lastSendTime is set right after sendPhoneCode is called,
     * without waiting for its reply. A later send failure sets the counter to 0, so the redraw
     * clears lastSendTime and enables resend. A failed security check re-enables the label and
     * shows its message as a toast.
     */
    private void requestCode() {
        LoginManager.getInstance().checkSecurity(mContext, new MessageListener() {
            @Override
            public void onSuccess(int i, String s) {
                setSendButtonEnabled(false);
                LoginManager.getInstance().sendPhoneCode(mContext, phoneNum, type, new MessageListener() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        // No action is needed on success because the countdown has already been
                        // started below.
                        Log.d("msg:" + msg);

                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d("msg:" + msg);
                        ChaptchaLoginFragment.countdownSeconds = 0;
                        updateCountdownView();
                    }
                });
                ChaptchaLoginFragment.lastSendTime = System.currentTimeMillis();
                ChaptchaLoginFragment.countdownSeconds = 60;
                updateCountdownView();
            }

            @Override
            public void onFail(String msg) {
                setSendButtonEnabled(true);
                DHUIHelper.ShowToast(mContext,msg);
            }
        });

    }

}
