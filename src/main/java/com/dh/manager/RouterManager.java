package com.dh.manager;

import android.app.Activity;
import android.os.Bundle;

import com.dalvadex.pay.DHPaySDKHelper;
import com.dalvadex.pay.entities.PayCallBackInfo;
import com.dalvadex.pay.entities.PayCallBackType;
import com.dalvadex.pay.entities.PayInfo;
import com.dalvadex.pay.listening.PayListening;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformPayInfo;

import org.json.JSONObject;

/**
 * Runs an SDK module's action for a plug-in. param is JSON {classPath, paramData, paramType}:
 * paramData is the action's argument as JSON text. Routes: "platform"/"pay" (paramData a
 * DHPlatformPayInfo) opens the account SDK's cashier and answers (2, 0, the order data) when paid,
 * (2, 1, "give up order" or the reason) otherwise. Any other route answers (99, 1, ...).
 */
public final class RouterManager {

	private RouterManager() {
	}

	public static void router(Activity activity, String module, String action, String param, IDHSDKCallback callback) {
		Log.d("router " + module + "/" + action + ": " + param);
		JSONObject json = DHJsonUtils.fromJson(param);
		String paramData = json == null ? null : json.optString("paramData", null);
		if ("platform".equals(module) && "pay".equals(action)) {
			DHPlatformPayInfo payInfo = DHJsonUtils.fromJson(paramData, DHPlatformPayInfo.class);
			if (payInfo == null) {
				answer(callback, 2, 1, "pay info error");
				return;
			}
			pay(activity, payInfo, callback);
		} else {
			answer(callback, 99, 1, "no route " + module + "/" + action);
		}
	}

	/** The pay info as the account SDK's cashier takes it (as the dianhunv2 channel builds it). */
	private static void pay(Activity activity, DHPlatformPayInfo payInfo, final IDHSDKCallback callback) {
		Bundle conf = DHFramework.getInstance().getConf(activity).DATA;
		PayInfo info = new PayInfo();
		info.setAppId(conf.getInt("dh_appId"));
		info.setAreaId(payInfo.getAreaId() + "");
		info.setUserId(payInfo.getUid());
		info.setRoleId(payInfo.getRoleId());
		info.setPrice(payInfo.getPrice() + "");
		info.setProId(payInfo.getProId());
		info.setProName(payInfo.getProName());
		info.setMemo(payInfo.getMemo());
		info.setMainChannel(conf.getInt("dh_mainchannel"));
		info.setSecoChannel(conf.getInt("dh_secochannel"));
		info.setCurrency(payInfo.getCurrency());
		info.setRegion(payInfo.getRegion() + "");
		info.setRemark(payInfo.getRemark());
		DHPaySDKHelper.getInstance().OpenPay(activity, new PayListening() {
			@Override
			public void OnSuccess(PayCallBackInfo callBackInfo) {
				super.OnSuccess(callBackInfo);
				if (callBackInfo.getCallBackType() == PayCallBackType.PayCallBackGame) {
					answer(callback, 2, 0, callBackInfo.getResult());
				} else if (callBackInfo.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
					answer(callback, 2, 1, "give up order");
				} else {
					answer(callback, 2, 1, callBackInfo.getResult());
				}
			}

			@Override
			public void OnFailure(int errorNo, String strMsg) {
				super.OnFailure(errorNo, strMsg);
				answer(callback, 2, 1, strMsg);
			}
		}, info);
	}

	private static void answer(IDHSDKCallback callback, int requestCode, int code, String data) {
		if (callback != null) {
			callback.onDALVADEXResult(requestCode, code, data);
		}
	}
}
