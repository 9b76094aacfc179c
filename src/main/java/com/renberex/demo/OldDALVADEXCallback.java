/*
 * Receives SDK results as an id, a code and a string, and treats code 0 as success. Each id is
 * turned into a status line in a TextView or a toast on the Activity given to setUILog. setUILog
 * must be called before results arrive, because most ids use both references. The static fields
 * hold init and login state for other code to read.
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

public class OldDALVADEXCallback implements IDHSDKCallback {

    /**
     * Set by id 0 results, so a later failed init resets it to false.
     */
    public static boolean isInit = false;
    /**
     * Filled from the login JSON keys "account" and "accountid". optString yields "" for a missing
     * key. Logout (id 4) does not clear them.
     */
    public static String uname = "";
    public static String uid = "";
    private TextView mTv;
    private Activity mActivity;

    public void setUILog(Activity activity, TextView tv) {
        mActivity = activity;
        mTv = tv;
    }

    @Override
    public void onDALVADEXResult(final int id, int code, final String resultStr) {
        Log.d("onDALVADEXResult: ",id+", "+code+", "+resultStr);
        // Success is derived only from code == 0. The exit branch (id 3) tests code directly, so a
        // direct handleResult call with a different isSuccess flag does not change that branch.
        handleResult(id, code, resultStr, code == 0);
    }

    public void handleResult(final int id, int code, final String resultStr, final boolean isSuccess) {
        String result;
        switch (id) {
            case 0://初始化
                result = (isSuccess ? "初始化成功: " : "初始化失败: ") + resultStr + "\n";
                // Ids 0, 1 and 4 set the text on the calling thread. Pay and the later ids go
                // through runOnUiThread.
                mTv.setText(result);
                isInit = isSuccess;
                break;
            case 1://登录
                result = (isSuccess ? "login ok: " : "login fail: ") + resultStr + "\n";
                mTv.setText(result);
                if (isSuccess) {
                    // Reads the channel id from shared preferences key "channelID", defaulting to
                    // 0.
                    DHUIHelper.ShowToast(mActivity, "登录成功:当前登录渠道号:"+ DHSPUtils.getInstance(mActivity).getInt("channelID",0));
                    com.dh.logsdk.log.Log.d("登录成功:当前登录渠道号:"+DHSPUtils.getInstance(mActivity).getInt("channelID",0));
                    // The role is reported before the login JSON is parsed, so the report does not
                    // depend on uid or uname.
                    MainActivity.setGameUserInfo(mActivity, "LOGIN_GAME");
                    try {
                        // If parsing fails, the trace is printed and uid and uname keep their
                        // previous values.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String loginType = jsonObject.optString("logintype");//登录方式
                        Log.d("Callback", "loginType:" + loginType);
                        uid = jsonObject.optString("accountid");
                        uname = jsonObject.optString("account");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4://登出
                result = (isSuccess ? "logout ok: " : "logout fail: ") + resultStr + "\n";
                mTv.setText(result);
                break;
            case 2://支付
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This placeholder is replaced in the same runnable before the view
                        // redraws.
                        mTv.setText("handling result ...");
                        String result = (isSuccess ? "pay ok: " : "pay fail: ") + resultStr + "\n";
                        mTv.setText(result);
                    }
                });
                break;
            case 3://退出
                // Only a confirmed exit reports EXIT_GAME and finishes the activity. Any other
                // code leaves it running.
                if (code == 0) {//确定退出状态
                    MainActivity.setGameUserInfo(mActivity, "EXIT_GAME");
                    mActivity.finish();
                }
                break;
            case 5://播放结果，延迟2秒显示
                final String play_result = (isSuccess ? "play ok: " : "play fail: ") + resultStr + "\n";
                // View.postDelayed runs the runnable on the UI thread after 2000 ms, so the inner
                // runOnUiThread executes immediately.
                mTv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 失败且带有"ignore"（不含"not ready"）时不显示
                        if (isSuccess
                                || TextUtils.isEmpty(resultStr)
                                || resultStr.contains("not ready")
                                || !resultStr.contains("ignore")) {
                            // Worked cases: failure with "ignore" is hidden; failure with "ignore,
                            // not ready" is shown; failure with "error" or an empty string is
                            // shown; any success is shown.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTv.setText(play_result);
                                }
                            });
                        }
                    }
                }, 2000L);
                break;
            case 6://分享结果
                if (isSuccess)
                    DHUIHelper.ShowToast(mActivity, "分享成功");
                break;
            case 22://防沉迷实名认证

                // The text is shown for both outcomes. The adult and real-name toast appears only
                // on success.
                final String result1 = (!isSuccess ? "请求失败: " : "请求成功: ") + resultStr + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mTv.setText(result1);
                    }
                });
                if (isSuccess) {
                    try {
                        JSONObject js = new JSONObject(resultStr);
                        // optInt returns 0 for a missing key, so {"isAdult":1} yields "未实名, 已成年"
                        // and {} yields "未实名, 未成年".
                        int isAdult = js.optInt("isAdult"); //是否成年
                        int isRealNameAuth = js.optInt("isRealNameAuth"); //是否实名

                        String str = isRealNameAuth == 1 ? "已实名" : "未实名";
                        str += isAdult == 1 ? ", 已成年" : ", 未成年";
                        DHUIHelper.ShowToast(mActivity, str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 23://绑定结果
                final String link_result = (isSuccess ? "link ok: " : "link fail: ") + resultStr + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mTv.setText(link_result);
                    }
                });
                break;
            case 31://渠道绑定信息
                final String check_info_result = (!isSuccess ? "请求失败: " : "请求成功: ") + resultStr + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTv.setText(check_info_result);
                    }
                });
                break;
            case 24://绑定信息
                // For id 24, success means an account is already bound, so the text reports that
                // binding is refused.
                final String link_info_result = (isSuccess ? "已绑定过帐号无法再绑定: " : "link fail: ") + resultStr + "\n";
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mTv.setText(link_info_result);
                    }
                });
                break;
            // Any other id, such as 7, is ignored without output.
            default:
                break;
        }
    }
}
