/*
 * Acts as the official-pay platform union. init registers a WeChat API from the framework
 * configuration. pay serialises the pay info to JSON and hands it to the router's platform pay
 * route. Router results go back to the caller, and failed pay results are also logged as an event
 * and an error with the login channel and type. Lifecycle, activity-result, intent and SKU calls
 * go to the static mUnion when it is set, and resume and pause also show and hide the float.
 */
package com.dh.platform.channel.dhofficialpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogger;
import com.dh.logsdk.log.Log;
import com.dh.manager.RouterManager;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.LoginType;
import com.dh.platform.utils.PlatformLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class DHPlatform2dhofficialpay extends IDHPlatformUnion {
	private Activity mActivity;

	private IDHSDKCallback mDalvadexCallback;
	/**
	 * Static delegate for forwarded calls. Each forwarder does nothing while it is null, and
	 * onDestroy clears it.
	 */
	private static IDHPlatformUnion mUnion;

	/**
	 * Stays null when no WeChat app id is configured, and getWXAPI then returns null.
	 */
	private IWXAPI api;

	private static DHPlatform2dhofficialpay mDHPlatform2dhofficialpay = new DHPlatform2dhofficialpay();
	
	private DHPlatform2dhofficialpay() {
	}

	@Override
	public String sdkVersion() {
		return "1.0";
	}

	public static DHPlatform2dhofficialpay getInstance() {
		return mDHPlatform2dhofficialpay;
	}

	private void initWeChatPay() {
		Bundle bundle = DHFramework.getInstance().getConf(mActivity).DATA;
		String wx_appId = bundle.getString("wechat_appId");
		// Defaults to 1127 when absent; it is only logged here.
		int wxChannelId = bundle.getInt("wechat_channelId", 1127);
		if (DHTextUtils.isEmpty(wx_appId)) {
			Log.d("未配置 Wechat SDK 跳过");
		} else {
			Log.d("初始化 wechat appid:" + wx_appId + ",wxChannelId:" + wxChannelId);
			// Creates the API with signature checking on, then registers the app id.
			api = WXAPIFactory.createWXAPI(mActivity, wx_appId, true);
			api.registerApp(wx_appId);
		}
	}

	public IWXAPI getWXAPI() {
		return api;
	}

	@Override
	public void init(Activity ac, IDHSDKCallback dalvadexCallback) {
		mActivity = ac;
		mDalvadexCallback = dalvadexCallback;
		// mActivity must be set first, because initWeChatPay reads the configuration through it.
		// No callback is made here.
		initWeChatPay();
	}


	@Override
	public void pay(Activity ac, DHPlatformPayInfo payinfo, IDHSDKCallback dalvadexCallback) {
		mActivity = ac;
		mDalvadexCallback = dalvadexCallback;
		String dhgamePayStr = DHJsonUtils.toJson(payinfo);

        // The pay info travels as a JSON string with paramType s and an empty classPath.
        String param = DHPluginParam.Builder()
                .put("classPath", "")
                .put("paramData", dhgamePayStr)
                .put("paramType", "s").toString();

        RouterManager.router(ac, "platform", "pay", param, new IDHSDKCallback() {
            @Override
            public void onDALVADEXResult(int requestCode, int resultCode, String resultData) {
                // Every router result goes to the caller first, when a caller was given.
                if (dalvadexCallback != null) {
                    dalvadexCallback.onDALVADEXResult(requestCode, resultCode, resultData);
                }

                // Only request code 2 with a non-zero result is logged as a pay failure. For
                // example, (2, 1, msg) is logged and (2, 0, data) is not.
                if (requestCode == 2
                        && resultCode != 0) {
                    int loginchannel = PlatformLoader.getLoginChannelId(ac);
                    String type = new LoginType(PlatformLoader.getLoginType(ac)).getChannel();
                    DHLogAgent
                            .getInstance()
                            .onEvent(ac,
                                    "Event_Pay",
                                    "login type:" + type + ", channel:" + loginchannel,
                                    "fail:" + resultData);
                    DHLogger.e("pay", "0", true, "pay channel:" + loginchannel + " fail:" + resultData);
                }
            }
        });
	}

	@Override
	public void querySkus(Activity ac, ArrayList<String> skuList, IDHSDKCallback dalvadexCallback) {
		if (mUnion != null)
			mUnion.querySkus(ac, skuList, dalvadexCallback);
	}

	@Override
	public void onActivityResult(Activity ac, int requestCode, int resultCode, Intent data) {
		if (mUnion != null)
			mUnion.onActivityResult(ac, requestCode, resultCode, data);
	}

	@Override
	public void onNewIntent(Activity ac, Intent intent) {
		if (mUnion != null)
			mUnion.onNewIntent(ac, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mUnion != null)
			mUnion.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed(Activity ac) {
		if (mUnion != null)
			mUnion.onBackPressed(ac);
	}

	@Override
	public void onCreate(Activity ac) {
		if (mUnion != null)
			mUnion.onCreate(ac);
	}

	@Override
	public void onStart(Activity ac) {
		if (mUnion != null)
			mUnion.onStart(ac);
	}

	@Override
	public void onRestart(Activity ac) {
		if (mUnion != null)
			mUnion.onRestart(ac);
	}

	@Override
	public void onResume(Activity ac) {
		if (mUnion != null)
			mUnion.onResume(ac);
		// showFloat runs even when mUnion is null.
		showFloat(ac);
	}

	@Override
	public void onPause(Activity ac) {
		if (mUnion != null)
			mUnion.onPause(ac);
		// hideFloat runs even when mUnion is null.
		hideFloat(ac);
	}

	@Override
	public void onStop(Activity ac) {
		if (mUnion != null)
			mUnion.onStop(ac);
	}

	@Override
	public void onDestroy(Activity ac) {
		if (mUnion != null)
			mUnion.onDestroy(ac);
		// The delegate receives destroy before all three references are dropped.
		mActivity = null;
		mDalvadexCallback = null;
		mUnion = null;
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public IDHSDKCallback getDALVADEXCallback() {
		return this.mDalvadexCallback;
	}
}
