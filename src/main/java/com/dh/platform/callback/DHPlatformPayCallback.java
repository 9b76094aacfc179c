package com.dh.platform.callback;

import com.dh.platform.entities.DHPlatformOrderResult;

/**
 * The answer of the platform server's order (SdkConfig.requestOrder), on the main thread.
 */
public interface DHPlatformPayCallback {

	void onResult(DHPlatformOrderResult orderResult);

	void onFailed(int errorNo, String strMsg);
}
