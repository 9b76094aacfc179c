package com.dh.ad;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

/**
 * Ads of the game (DALVADEXHelper.getAd()). The build holds no ad plug-in, so every request
 * answers a code-5 failure.
 */
public final class DHAd {

	private static final DHAd INSTANCE = new DHAd();

	private DHAd() {
	}

	public static DHAd getInstance() {
		return INSTANCE;
	}

	/** adType: 0 normal, 1 rewarded video, 2 offer wall. */
	public void couldPlayAd(Activity activity, String placementId, int adType, IDHSDKCallback callback) {
		com.dh.logsdk.log.Log.d("couldPlayAd placement:" + placementId + " type:" + adType);
		callback.onDALVADEXResult(5, 1, "no ad plug-in for type " + adType);
	}
}
