package com.dh.platform.service;

import android.app.Activity;

import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;

/**
 * Once-per-process start of the platform's services at the first init: records the start.
 */
public final class PlatformInitializer {

	private PlatformInitializer() {
	}

	public static void start(Activity activity) throws Exception {
		DHLogger.d("000000::SDK_CLIENT_INIT", "401", DHLogJson.Json().log("sdk init, " + activity.getClass().getName()).toJson());
	}
}
