package com.dh.api;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * Post-processing of a channel's result before the game gets it. A login result passes on as it
 * is; a "pay" request (outside China) starts the channel's pay with the order in data.
 */
public final class DHApiManager {

	private DHApiManager() {
	}

	public static void intercept(Activity activity, IDHPlatformUnion union, String api, IDHSDKCallback callback,
			int requestCode, int resultCode, String data) {
		if ("pay".equals(api)) {
			DHPlatformPayInfo info = DHJsonUtils.fromJson(data, DHPlatformPayInfo.class);
			if (info == null) {
				callback.onDALVADEXResult(requestCode, 1, "payInfo is null");
			} else {
				union.pay(activity, info, callback);
			}
		} else {
			callback.onDALVADEXResult(requestCode, resultCode, data);
		}
	}
}
