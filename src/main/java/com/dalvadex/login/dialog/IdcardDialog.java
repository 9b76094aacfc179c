/*
 * Collects a real name and an 18-character ID number in a non-cancelable dialog, checks them
 * locally and posts them with the session's token and user id to the server's idcard action. The
 * fragment is built through newInstance, whose arguments onCreate copies into token and userId.
 * onCreateView inflates the layout, wires the buttons and text watchers, and logs the open event.
 * On submit the input passes a shape check, then an age check based on its birth digits. A minor
 * first sees a NoticeDialog and is submitted only if that dialog confirms. Results reach the
 * caller through messageListener: -2 on close, -1 on account switch, the server code on success,
 * and onFail otherwise.
 */
package com.dalvadex.login.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.AnalysisUtils;
import com.dalvadex.common.util.ClickUtils;
import com.dalvadex.common.config.HostConfig;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.common.listener.MessageListener;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;
import com.dalvadex.pay.util.PayWebDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class IdcardDialog extends BaseDialogFragment {

    EditText idCardInput;
    EditText nameInput;
    /**
     * Session token and user id, copied from the fragment arguments in onCreate and sent unchanged
     * as the token and userid POST parameters.
     */
    String token;
    String userId;
    private Button submitButton;
    private AgreementTextView agreementView;
    /**
     * Single receiver of this dialog's results: onSuccess gets -2, -1 or the server's success
     * code, and onFail gets the server's message or a fixed error text.
     */
    MessageListener messageListener;

    public IdcardDialog() {

    }

    /**
     * Stores both values in the fragment arguments under the "token" and "userid" keys, so Android
     * can rebuild the fragment with them and onCreate can read them back. The keys must match the
     * ones onCreate reads.
     */
    public static IdcardDialog newInstance(String token, String userId) {
        Bundle b = new Bundle();
        b.putString("token", token);
        b.putString("userid", userId);

        IdcardDialog dialog = new IdcardDialog();
        dialog.setArguments(b);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was built without newInstance; token and
        // userId then stay null.
        Bundle args = getArguments();
        if (args != null) {
            token = args.getString("token");
            userId = args.getString("userid");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout, view and drawable ids are looked up from their string names through PayWebDialog
        // against mActivity.
        View v = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_idcard", mActivity), container, false);
        getDialog().setCanceledOnTouchOutside(false);
        // With both touch-outside and back-key cancellation off, the dialog ends only through the
        // close icon, the switch-account link or a successful submit.
        getDialog().setCancelable(false);

        Window window = getDialog().getWindow();

        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            // 始终显示软键盘
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // 清除输入法隔离标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setAttributes(params);
            window.setDimAmount(0.2f);
        }

        //初始化协议富文本
        idCardInput = v.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_idcard", mActivity));
        nameInput = v.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mActivity));
        agreementView = v.findViewById(PayWebDialog.getIdResId("dalvadex_textview_activation", mActivity));
        agreementView.setTextColor("#808080");
        agreementView.setTextSize(10);
        agreementView.setClickTextColor("#f68900");
        agreementView.hideCheckBox();
        agreementView.setText("根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》的要求，网络游戏用户必须进行有效的实名认证，方可体验游戏服务。",false);
        // A clicked link in the notice text opens its url in ProtocolWebActivity, with an empty
        // string as the second argument.
        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                ProtocolWebActivity.jumpToProtocol(mActivity, "", url);
            }
        });


        v.findViewById(PayWebDialog.getIdResId("dalvadex_back_img_button", mActivity)).setVisibility(View.GONE);

        //关闭
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses, logs a cancel event and reports code -2. The caller
                // tells this apart from the switch-account path only by that code.
                dismiss();
                DHLogger.e("431004::SDK_CLIENT_IDVIEW_CANCEL", "401", DHLogJson.Json().log("取消实名认证").toJson());
                messageListener.onSuccess(-2, "取消验证");
            }
        });

        //切换账号
        View tvBtnChange = v.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_change", mActivity));
        tvBtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching account also dismisses, but records a button-analytics event first and
                // reports code -1 instead of -2.
                dismiss();

                AnalysisUtils.getInstance("pg_name", "btn_name_switch", "").trackButton(mActivity);

                DHLogger.e("431005::SDK_CLIENT_IDVIEW_SWITCH", "401", DHLogJson.Json().log("取消实名认证").toJson());
                messageListener.onSuccess(-1, "主动切换账号");
            }
        });

        submitButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_btn_commit", mActivity));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils reports as a fast repeat are dropped before any tracking,
                // validation or request.
                if (ClickUtils.isFastDoubleClick(v)) {
                    Log.d("重复提交");
                    return;
                }

                AnalysisUtils.getInstance("pg_name", "btn_name", "").trackButton(mActivity);
                // 检测输入身份证信息，提交服务器
                final String acName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(acName)) {
                    Log.d("姓名不能为空");
                    Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uppercasing lets a lowercase final x pass the pattern, which accepts only an
                // uppercase X, and the uppercased value is the one sent.
                final String acCard = idCardInput.getText().toString().trim().toUpperCase();
                if (!isValidIdCard(acCard)) {
                    Log.d("身份证不合法:" + acCard);
                    Toast.makeText(mActivity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断是否未成年
                if (!isAdult(acCard)) {
                    // When isAdult is false, for a minor or for birth digits that fail to parse,
                    // submission waits for the notice's confirm button, which calls onSuccess. Its
                    // other button submits nothing and leaves this dialog open.
                    NoticeDialog dialog = NoticeDialog.newInstance("");
                    dialog.setMessageListener(new MessageListener() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            // acName and acCard are final locals captured here, so the values
                            // checked above are the ones submitted, even if the fields change
                            // while the notice is open.
                            submitIdCard(acName, acCard);
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                    dialog.showDialog(mActivity, "notice");
                    // Returning here stops the direct submit below from also running while the
                    // notice path is pending.
                    return;
                }

                // 检测成功，提交服务器
                submitIdCard(acName, acCard);
            }
        });

        // Both watchers re-evaluate the button state after every edit, so the button always
        // follows the current text.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
                // Input is capped at 18 characters: a 19-character value is cut back to its first
                // 18, and the cursor is moved to the end. setText fires this watcher again, but
                // the second pass sees length 18 and stops there.
                if (idCardInput.getText().toString().length() > 18) {
                    idCardInput.setText(idCardInput.getText().toString().substring(0,18));
                    //光标强制置最后
                    idCardInput.setSelection(18);
                }
            }
        });
        // Sets the starting button state for the empty fields, because no text-change event has
        // fired yet.
        updateSubmitState();
        AnalysisUtils.getInstance("pg_name", "").trackPage(mActivity);
        DHLogger.d("431000::SDK_CLIENT_IDVIEW_OPEN", "401", DHLogJson.Json().log("open idcard dialog").toJson());

        return v;
    }

    /**
     * Binds the same views, listeners and agreement text as onCreateView, without the window
     * setup, the page-analytics event or the open log.
     */
    private void initViews(View v) {
        //初始化协议富文本
        idCardInput = v.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_idcard", mActivity));
        nameInput = v.findViewById(PayWebDialog.getIdResId("dalvadex_edittext_name", mActivity));
        agreementView = v.findViewById(PayWebDialog.getIdResId("dalvadex_textview_activation", mActivity));
        String content = "根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》、《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》的要求，网络游戏用户必须进行有效的实名认证，方可体验游戏服务。";
        agreementView.setTextColor("#808080");
        agreementView.setTextSize(10);
        agreementView.setClickTextColor("#f68900");
        agreementView.hideCheckBox();
        agreementView.setText(content,false);

        agreementView.setOnLinkClickedleListener(new AgreementTextView.OnLinkClickedleListener() {
            @Override
            public void onLinkClicked(String url) {
                ProtocolWebActivity.jumpToProtocol(mActivity, "", url);
            }
        });


        v.findViewById(PayWebDialog.getIdResId("dalvadex_back_img_button", mActivity)).setVisibility(View.GONE);

        //关闭
        v.findViewById(PayWebDialog.getIdResId("dalvadex_iv_close", mActivity)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DHLogger.e("431004::SDK_CLIENT_IDVIEW_CANCEL", "401", DHLogJson.Json().log("取消实名认证").toJson());
                messageListener.onSuccess(-2, "取消验证");
            }
        });

        //切换账号
        View tvBtnChange = v.findViewById(PayWebDialog.getIdResId("dalvadex_tv_btn_change", mActivity));
        tvBtnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                AnalysisUtils.getInstance("pg_name", "btn_name_switch", "").trackButton(mActivity);

                DHLogger.e("431005::SDK_CLIENT_IDVIEW_SWITCH", "401", DHLogJson.Json().log("取消实名认证").toJson());
                messageListener.onSuccess(-1, "主动切换账号");
            }
        });

        submitButton = v.findViewById(PayWebDialog.getIdResId("dalvadex_btn_commit", mActivity));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v)) {
                    Log.d("重复提交");
                    return;
                }

                AnalysisUtils.getInstance("pg_name", "btn_name", "").trackButton(mActivity);
                // 检测输入身份证信息，提交服务器
                final String acName = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(acName)) {
                    Log.d("姓名不能为空");
                    Toast.makeText(mActivity, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String acCard = idCardInput.getText().toString().trim().toUpperCase();
                if (!isValidIdCard(acCard)) {
                    Log.d("身份证不合法:" + acCard);
                    Toast.makeText(mActivity, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }

                //判断是否未成年
                if (!isAdult(acCard)) {
                    NoticeDialog dialog = NoticeDialog.newInstance("");
                    dialog.setMessageListener(new MessageListener() {
                        @Override
                        public void onSuccess(int code, String msg) {
                            submitIdCard(acName, acCard);
                        }

                        @Override
                        public void onFail(String msg) {

                        }
                    });
                    dialog.showDialog(mActivity, "notice");
                    return;
                }

                // 检测成功，提交服务器
                submitIdCard(acName, acCard);
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
                if (idCardInput.getText().toString().length() > 18) {
                    idCardInput.setText(idCardInput.getText().toString().substring(0,18));
                    //光标强制置最后
                    idCardInput.setSelection(18);
                }
            }
        });
        updateSubmitState();
    }

    /**
     * Enables the submit button once the trimmed name is non-empty and the trimmed ID has at least
     * 15 characters, and swaps the background drawable to match. For example, 17 characters enable
     * it, but the click handler still rejects anything that does not match the 18-character
     * pattern.
     */
    final void updateSubmitState() {
        String idCard = idCardInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();

        //按钮可视化逻辑
        if (name.length() > 0 && idCard.length() >= 15) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_nor", mActivity));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(PayWebDialog.getDrawableResId("dalvadex_dialog_btn_fail", mActivity));
        }
    }

    /**
     * Takes characters 7 to 10 as the birth year and 11 to 14 as month and day, adds 18 to the
     * year and parses the result as yyyyMMdd. A year of 2000 with month-day 0315 gives 20180315,
     * and the holder counts as adult only once the current time is after local midnight of that
     * day. The input must already match isValidIdCard, since a shorter string makes substring
     * throw. A ParseException leaves the result false, which routes the submit through the minor
     * notice.
     */
    static boolean isAdult(String IdNo) {
        boolean isAdult = false;
        int year = Integer.parseInt(IdNo.substring(6, 10));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            Date adultDate = sdf.parse((year + 18) + IdNo.substring(10, 14));
            Date today = new Date();
            isAdult = today.after(adultDate);
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return isAdult;
    }

    /**
     * 提交实名信息
     */
    private void submitIdCard(final String acName, final String acCard) {
        DHLogger.d("431001::SDK_CLIENT_IDVIEW_POST", "401", DHLogJson.Json().log("提交实名信息").toJson());
        // For a response body that parses, resultInfo is shown as a toast. Only resultCode 10000
        // dismisses the dialog and reports success; any other code calls onFail and leaves the
        // dialog open for another try. A missing resultCode reads as 0 through optInt and so
        // counts as a failure.
        DHHttpCallBack<String> httpCallback = new DHHttpCallBack<String>(mActivity) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    int resultCode = jobj.optInt("resultCode");
                    String resultInfo = jobj.optString("resultInfo");
                    DHUIHelper.ShowToast(mActivity, resultInfo);
                    if (resultCode == 10000) {
                        DHLogger.d("431002::SDK_CLIENT_IDVIEW_POST_SUCC", "401", DHLogJson.Json().log("提交实名信息成功").toJson());
                        dismiss();
                        messageListener.onSuccess(resultCode, resultInfo);
                    } else {
                        DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败").toJson());
                        messageListener.onFail(resultInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DHLogger.e("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,返回数据异常").toJson());
                    messageListener.onFail("返回数据异常");
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                DHLogger.d("431003::SDK_CLIENT_IDVIEW_POST_FAIL", "401", DHLogJson.Json().log("提交实名信息失败,网络请求异常").toJson());
                // Unparseable bodies and network failures pass the same failure text to the
                // listener; only the log entries tell them apart.
                messageListener.onFail("返回数据异常");
            }
        };
        // The session id is read only to log whether it exists, masked as ***. It is not part of
        // the request.
        String sessionId = CacheManager.getString("session_id");
        Log.d("session_id:" + (TextUtils.isEmpty(sessionId) ? "" : "***"));
        String baseUrl = HostConfig.getBaseUrl(mActivity);
        String url = baseUrl + "/Native/AjaxRegSDKHandler.ashx";
        // ConcurrentHashMap throws NullPointerException for a null value, so a null userId or
        // token stops the post here. The name and card values are never null at this point.
        ConcurrentHashMap<String, String> allParams = new ConcurrentHashMap<>();
        allParams.put("action", "idcard");
        allParams.put("appid", "" + LoginManager.getAppId(mActivity));
        allParams.put("acName", acName);
        allParams.put("acCard", acCard);
        allParams.put("userid", userId);
        allParams.put("token", token);
        DHHttpUtils.post(mActivity, url, allParams, httpCallback);
    }

    private static boolean isValidIdCard(String idcard) {
        // Matches exactly 18 characters: a six-digit region code not starting with 0, a birth year
        // beginning with 19 or 20, month 01–12, day 01–31, three sequence digits, and a final
        // digit or X.
        Pattern p = Pattern.compile("^[1-9]\\d{5}(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[1-2]\\d|3[0-1])\\d{3}(\\d|X)$");
        return p.matcher(idcard).matches();
    }

    /**
     * Must be called before the user can press close, switch or submit, because those paths call
     * the listener without a null check.
     */
    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }
}
