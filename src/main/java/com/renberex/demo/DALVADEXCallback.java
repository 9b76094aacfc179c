/*
 * Receives SDK results through onDALVADEXResult, which logs each one and passes it to
 * handleResult, where success means a result code of 0. handleResult switches on the action code
 * and writes a status line to the TextView given to setUILog. Some branches write directly, some
 * post the write to the UI thread, and one delays it. Some actions also update the static fields
 * shared with other classes: the init flag, and the account id and name parsed from the login
 * JSON. setUILog must run before results arrive, because most branches dereference mActivity or
 * mTv.
 */
package com.renberex.demo;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DALVADEXCallback implements IDHSDKCallback {

    /**
     * Both are set only by setUILog and stay null until it is called.
     */
    private Activity mActivity;
    private TextView mTv;
    /**
     * These are static, so the last login's values can be read elsewhere without holding this
     * callback; they stay empty until a login payload parses.
     */
    public static String uid = "";
    public static String uname = "";
    /**
     * Holds the outcome of the most recent action 0 result, so a later failed init resets it to
     * false.
     */
    public static boolean isInit = false;

    public void setUILog(Activity activity, TextView tv) {
        mActivity = activity;
        mTv = tv;
    }

    @Override
    public void onDALVADEXResult(int action, int result, String data) {
        Log.d("onDALVADEXResult: ", String.valueOf(action) + ", " + result + ", " + data);
        // Success is derived here: a result of 0 makes isOk true and any other value makes it
        // false, so (1, 0, json) is a successful login.
        handleResult(action, result, data, result == 0);
    }

    public void handleResult(int action, int result, String data, boolean isOk) {
        // you can add data parse for important actions
        switch (action) {
            /**
             * 初始化登录等回调都在这里处理
             */
            case 0:
                // Unlike the later branches, this writes on the caller's thread instead of posting
                // to the UI thread.
                mTv.setText((isOk ? "初始化成功: " : "初始化失败: ") + data + "\n");
                isInit = isOk;
                break;
            case 1:
                mTv.setText((isOk ? "login ok: " : "login fail: ") + data + "\n");
                if (isOk) {
                    // The channel number is read from stored preferences and falls back to 0 when
                    // the key is absent.
                    DHUIHelper.ShowToast(mActivity, "登录成功:当前登录渠道号:"+ DHSPUtils.getInstance(mActivity).getInt("channelID", 0));
                    com.dh.logsdk.log.Log.d("登录成功:当前登录渠道号:"+ DHSPUtils.getInstance(mActivity).getInt("channelID", 0));
                    MainActivity.setGameUserInfo(mActivity, "LOGIN_GAME");    //上报登录数据
                    try {
                        // Parsing runs after the toast and the login report, so a JSONException
                        // here leaves uid and uname at their old values without undoing those
                        // steps.
                        JSONObject jObj = new JSONObject(data);
                        String loginType = jObj.optString("logintype");
                        Log.d("Callback", "loginType:" + loginType);
                        // optString yields an empty string for a missing key, so a partial payload
                        // clears uid or uname instead of keeping the old values.
                        uid = jObj.optString("accountid");
                        uname = jObj.optString("account");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 2:
                final String pay_result = (isOk ? "pay ok: " : "pay fail: ") + data + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both writes run in the same Runnable, so only the pay text stays
                        // visible.
                        mTv.setText("handling result ...");
                        mTv.setText(pay_result);
                    }
                });
                break;
            case 5:
                final String play_result = (isOk ? "play ok: " : "play fail: ") + data + "\n";
                // The 2000 ms delay is posted through the TextView, and the work then still goes
                // through runOnUiThread before touching the view.
                mTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isOk) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTv.setText(play_result);
                                }
                            });
                        } else {
                            // The "not ready" test runs first, so data that contains both words is
                            // shown. Only failures whose data contains "ignore" and not "not
                            // ready" are suppressed, and empty data falls to the last branch and
                            // is shown.
                            if (!TextUtils.isEmpty(data) && data.contains("not ready")) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTv.setText(play_result);
                                    }
                                });
                            } else if (!TextUtils.isEmpty(data) && data.contains("ignore")) {
                                // ignored results are not shown
                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTv.setText(play_result);
                                    }
                                });
                            }
                        }
                    }
                }, 2000);
                break;
            case 4:
                mTv.setText((isOk ? "logout ok: " : "logout fail: ") + data + "\n");
                break;
            case 3:
                // This checks result directly, which matches isOk because isOk is result == 0.
                if (result == 0) {
                    // Exit is reported before the activity finishes; a non-zero result leaves the
                    // activity open and shows nothing.
                    MainActivity.setGameUserInfo(mActivity, "EXIT_GAME");
                    mActivity.finish();    //执行退出操作
                }
                break;
            case 6:
                if (isOk) {
                    DHUIHelper.ShowToast(mActivity, "分享成功");
                }
                break;
            case 23:
                final String link_result = (isOk ? "link ok: " : "link fail: ") + data + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv.setText(link_result);
                    }
                });
                break;
            case 22:
                final String realname_result = (isOk ? "请求成功: " : "请求失败: ") + data + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv.setText(realname_result);
                    }
                });
                if (isOk) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // optInt returns 0 for a missing field, and only 1 counts as set, so
                        // {"isAdult":1} gives the not-verified text followed by the adult text.
                        int isAdult = obj.optInt("isAdult");
                        int isRealNameAuth = obj.optInt("isRealNameAuth");
                        String msg;
                        if (isRealNameAuth == 1){
                            msg = "已实名";
                        } else {
                            msg = "未实名";
                        }
                        if (isAdult == 1){
                            msg += ", 已成年";
                        } else {
                            msg += ", 未成年";
                        }
                        DHUIHelper.ShowToast(mActivity, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 24:
                // A success here shows the already-bound message, while a failure uses the plain
                // link fail prefix.
                final String link_info_result = (isOk ? "已绑定过帐号无法再绑定: " : "link fail: ") + data + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv.setText(link_info_result);
                    }
                });
                break;
            case 31:
                final String check_info_result = (isOk ? "请求成功: " : "请求失败: ") + data + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv.setText(check_info_result);
                    }
                });
                break;
            // Unlisted actions, such as 7, are still logged by onDALVADEXResult but change nothing
            // here.
            default:
                break;
        }
    }
}
