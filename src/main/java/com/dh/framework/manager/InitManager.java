package com.dh.framework.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.DHFramework;

/**
 * Process start of the SDK: binds the framework to the application, loads the facade and the
 * configured plug-in classes (their static blocks register CacheManager observers), then fills
 * the cache and runs the observers.
 */
public final class InitManager {

	private InitManager() {
	}

	public static void registerObserver(CacheManager.Observer observer) {
		CacheManager.registerObserver(observer);
	}

	public static void init(Context context) {
		DHFramework.getInstance().init(context);
		Bundle config = DHFramework.getInstance().getConf(context).DATA;
		loadClass("com.dh.platform.DHPlatform");
		String channel = config.getString("dh_channelName");
		if (!TextUtils.isEmpty(channel)) {
			loadClass(pluginClassName(channel));
		}
		// start-up plug-ins: dh_plugins = "name,name,..."
		String plugins = config.getString("dh_plugins");
		if (!TextUtils.isEmpty(plugins)) {
			for (String name : plugins.split(",")) {
				if (!TextUtils.isEmpty(name.trim())) {
					loadClass(pluginClassName(name.trim()));
				}
			}
		}
		CacheManager.init(DHFramework.getInstance().getContext(), config);
	}

	private static String pluginClassName(String name) {
		return "com.dh.platform.channel." + name + ".DHPlatform2" + name;
	}

	private static void loadClass(String className) {
		try {
			Class.forName(className);
		} catch (Throwable e) {
			Log.w("DHUnion", "plug-in not loaded: " + className + ", " + e);
		}
	}
}
