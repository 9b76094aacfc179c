package com.dh.framework.utils;

import android.content.Context;

import com.dh.framework.DHFramework;

/**
 * App-level facts from the config.
 */
public final class DHAPPUtils {

	private DHAPPUtils() {
	}

	/** Whether this is a build for mainland China: config isChina, true unless set false. */
	public static boolean isChina(Context context) {
		return DHFramework.getInstance().getConf(context).DATA.getBoolean("isChina", true);
	}
}
