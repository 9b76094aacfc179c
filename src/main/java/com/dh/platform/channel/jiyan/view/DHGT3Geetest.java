/*
 * Wraps the GT3 captcha SDK for one screen: the constructor configures and starts the SDK,
 * initView puts its button into a parent layout, and the SDK listener drives two server calls. A
 * button click runs requestAPI1, which fetches registration data from the security service and
 * passes it to getGeetest; once the user solves the captcha, onDialogResult hands the SDK's JSON
 * to requestAPI2, which posts it for validation and plays the success or failure animation.
 * Outcomes reach the IDHSDKCallback through onDALVADEXResult, with 0 as the second argument for
 * success and 1 for failure. The host forwards its destroy and configuration-change events to the
 * matching methods.
 */
package com.dh.platform.channel.jiyan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.channel.jiyan.util.RiskTypeEnum;
import com.dh.server.DHUrl;
import com.geetest.sdk.GT3ConfigBean;
import com.geetest.sdk.GT3ErrorBean;
import com.geetest.sdk.GT3GeetestUtils;
import com.geetest.sdk.GT3Listener;
import com.geetest.sdk.utils.GT3ServiceNode;
import com.geetest.sdk.views.GT3GeetestButton;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DHGT3Geetest {

    /**
     * Filled in geetestInit; requestAPI1 later stores the registration JSON in it, or clears it,
     * right before getGeetest runs.
     */
    private GT3ConfigBean mGt3ConfigBean;
    /**
     * Set in the constructor through geetestInit, so it is already non-null when any public method
     * can be called.
     */
    private GT3GeetestUtils mGt3GeetestUtils;
    public static String TAG = "GT3GeetestLayout";
    private Context mContext;
    private RiskTypeEnum riskTypeEnum = RiskTypeEnum.SLIDE;
    private static String URL_KEY = "sandbox_security";

    /**
     * May be null; each report to it in this class is guarded by a null check.
     */
    private IDHSDKCallback mCallback;

    public DHGT3Geetest(Context context, IDHSDKCallback callback) {
        mContext = context;
        mCallback = callback;
        // Setup finishes before the instance is returned, so initView and startCustomFlow can use
        // the SDK at once.
        geetestInit();
    }

    public void initView(ViewGroup parent) {
        // The button is given the SDK object built in geetestInit, so it shares that configuration
        // and listener.
        GT3GeetestButton gt3button = new GT3GeetestButton(mContext);
        gt3button.setGeetestUtils(mGt3GeetestUtils);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parent.addView(gt3button, layoutParams);
    }

    /**
     * 开始自定义流程为验证做准备
     */
    public void startCustomFlow() {
        if (mGt3GeetestUtils != null) {
            mGt3GeetestUtils.startCustomFlow();
        }
    }

    /**
     * 在activity销毁时执行。
     */
    public void onDestroy() {
        if (mGt3GeetestUtils != null) {
            // 释放资源
            mGt3GeetestUtils.destory();
        }
    }

    /**
     * 在activity的onConfigurationChanged里执行。
     */
    public void onConfigurationChanged() {
        if (mGt3GeetestUtils != null) {
            mGt3GeetestUtils.changeDialogLayout();
        }
    }

    /**
     * 1.初始化，创建核心代码
     */
    private void geetestInit() {
        // 初始化GT3GeetestUtils
        mGt3GeetestUtils = new GT3GeetestUtils(mContext);

        // 配置bean文件
        mGt3ConfigBean = new GT3ConfigBean();
        // 设置验证模式
        mGt3ConfigBean.setPattern(1);
        mGt3ConfigBean.setUnCanceledOnTouchKeyCodeBack(true);
        // 设置是否可以点击屏幕边缘关闭验证
        mGt3ConfigBean.setCanceledOnTouchOutside(true);
        // 设置语言：null 为默认
        mGt3ConfigBean.setLang(null);
        // 设置超时 10s
        mGt3ConfigBean.setTimeout(1000 * 10);
        // 设置 webview 超时 10s
        mGt3ConfigBean.setWebviewTimeout(1000 * 10);
        // 设置服务节点：中国
        mGt3ConfigBean.setGt3ServiceNode(GT3ServiceNode.NODE_CHINA);

        // 设置验证监听
        mGt3ConfigBean.setListener(new GT3Listener() {
            /**
             * 验证码加载完成
             * @param duration 加载信息
             */
            @Override
            public void onDialogReady(String duration) {
                Log.e(TAG, "GT3BaseListener-->onDialogReady-->" + duration);
            }

            /**
             * 收到验证码返回码
             * @param code 返回码
             */
            @Override
            public void onReceiveCaptchaCode(int code) {
                Log.e(TAG, "GT3BaseListener-->onReceiveCaptchaCode-->" + code);
            }

            /**
             * 验证结果，交给api2做二次验证
             * @param result 验证结果为json格式
             */
            @Override
            public void onDialogResult(String result) {
                Log.e(TAG, "GT3BaseListener-->onDialogResult-->" + result);
                requestAPI2(result);
            }

            /**
             * 统计信息
             * @param result
             */
            @Override
            public void onStatistics(String result) {
                Log.e(TAG, "GT3BaseListener-->onStatistics-->" + result);
            }

            /**
             * 验证窗口关闭
             * @param num 1 点击验证码的关闭按钮来关闭验证码, 2 点击屏幕关闭验证码, 3 点击返回键关闭验证码
             */
            @Override
            public void onClosed(int num) {
            	// Any close counts as a failed verification: the failure animation plays and the
            	// callback receives 1 with the close reason number in its message.
            	mGt3GeetestUtils.showFailedDialog();
                Log.e(TAG, "GT3BaseListener-->onClosed-->" + num);
                if (mCallback != null) {
                	mCallback.onDALVADEXResult(0,1, "onClosed: num = "+ num +"  1 点击验证码的关闭按钮来关闭验证码, 2 点击屏幕关闭验证码, 3 点击返回键关闭验证码");
                }
            }

            /**
             * 完成验证
             * @param result 验证结果
             */
            @Override
            public void onSuccess(String result) {
                // The only place in this class that reports success (second argument 0);
                // requestAPI2's success branch just plays the animation.
                Log.e(TAG, "GT3BaseListener-->onSuccess-->" + result);
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(0,0,result);
                }
            }

            /**
             * 验证过程出错
             * @param errorBean 错误信息
             */
            @Override
            public void onFailed(GT3ErrorBean errorBean) {
                // SDK errors report 1 with the error bean's text as the message.
                Log.e(TAG, "GT3BaseListener-->onFailed-->" + errorBean.toString());
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(0,1,errorBean.toString());
                }
            }

            /**
             * 自定义按钮点击，发起api1请求
             */
            @Override
            public void onButtonClick() {
                requestAPI1();
            }

        });
        mGt3GeetestUtils.init(mGt3ConfigBean);
    }

    /**
     * API1 请求
     */
    public void requestAPI1() {
        Log.d("gt3： requestAPI1");
        // Both API calls build their URL from the same security service base, looked up again on
        // each call.
        String baseUrl = DHUrl.queryUrl(mContext, "security", null);   //获取security接口url
        String url = baseUrl + "/api/Geetest/Register";
        DHHttpUtils.get(mContext, url, null, new DHHttpCallBack<String>() {
            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                // On failure the registration JSON is cleared, yet getGeetest is still called, and
                // the callback gets 1 with the HTTP message.
                Log.d("gt3： requestAPI1 fail");
                mGt3ConfigBean.setApi1Json(null);
                mGt3GeetestUtils.getGeetest();
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(0,1,strMsg);
                }
            }

            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    mGt3ConfigBean.setApi1Json(jsonObject);
                    mGt3GeetestUtils.getGeetest();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON ends like a failed request.
                    mGt3ConfigBean.setApi1Json(null);
                    mGt3GeetestUtils.getGeetest();
                    if (mCallback != null) {
                        mCallback.onDALVADEXResult(0,1,e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * API2 请求
     * @param result
     */
    public void requestAPI2(String result) {
        // Turns the SDK's result JSON into a flat string map, copying each top-level key with its
        // value read as a string. If parsing throws, the keys copied so far are kept and the POST
        // still goes out; a result that cannot be parsed at all leaves the map empty.
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                params.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String baseUrl = DHUrl.queryUrl(mContext, "security", null);   //获取security接口url
        String url = baseUrl + "/api/Geetest/Validate";
        // Sent as a JSON body, unlike requestAPI1, which is a GET with no parameters.
        DHHttpUtils.postJson(mContext, url, params, new DHHttpCallBack<String>() {

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                // A network failure plays the failure animation and reports 1 with the HTTP
                // message.
                mGt3GeetestUtils.showFailedDialog();
                if (mCallback != null) {
                    mCallback.onDALVADEXResult(0,1,strMsg);
                }
            }

            @Override
            public void onSuccess(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // The verdict comes from "result", falling back to "status" only when "result"
                    // is missing or empty. E.g. {"status":"success"} passes, but
                    // {"result":"fail","status":"success"} fails because "result" wins. Only the
                    // exact lowercase "success" passes.
                    String status = jsonObject.optString("result");
                    if (TextUtils.isEmpty(status)) {
                        status = jsonObject.optString("status");
                    }
                    //----------结果验证-----------
                    if ("success".equals(status)) {
                        mGt3GeetestUtils.showSuccessDialog(); //验证成功动效
                    } else {
                        // A rejected or empty verdict, like a body that is not JSON in the catch
                        // below, only plays the failure animation; requestAPI2 sends no report to
                        // the callback on a successful response.
                        mGt3GeetestUtils.showFailedDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mGt3GeetestUtils.showFailedDialog();
                }


            }

        });
    }
}
