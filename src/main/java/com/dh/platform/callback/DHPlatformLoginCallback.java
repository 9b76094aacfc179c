package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * The answer of the platform server's login (SdkConfig.requestLogin), on the main thread.
 */
public interface DHPlatformLoginCallback {

	void onResult(DHPlatformLoginResult result);

	void onFailed(int errorNo, String strMsg);
}
