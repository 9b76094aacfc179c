package com.dh.framework.manager;

import android.content.Context;

import com.dh.framework.DHFramework;

/**
 * Makes sure the framework's config is loaded before an activity or the app uses the SDK.
 */
public final class ConfigManager {

	private ConfigManager() {
	}

	public static void initActivity(Context activity) {
		DHFramework.getInstance().getConf(activity);
	}

	public static void initApp(Context context) {
		DHFramework.getInstance().getConf(context);
	}
}
