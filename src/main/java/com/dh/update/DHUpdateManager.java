package com.dh.update;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

/**
 * App update check at SDK init. The demo configures no update service, so the check ends at once.
 */
public final class DHUpdateManager {

	private DHUpdateManager() {
	}

	public static void updateApp(Activity activity, IDHSDKCallback callback) {
		Log.d("update check: no update service configured");
	}
}
