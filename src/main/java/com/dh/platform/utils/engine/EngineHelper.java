package com.dh.platform.utils.engine;

import android.app.Activity;

import com.dh.framework.DHFramework;

/**
 * Compatibility with game engines (config dh_eng): an engine may call the SDK before the
 * framework was started by the Application, so the framework is bound here.
 */
public final class EngineHelper {

	private EngineHelper() {
	}

	public static void setup(Activity activity) {
		if (DHFramework.getInstance().getContext() == null) {
			DHFramework.getInstance().init(activity);
		}
	}
}
