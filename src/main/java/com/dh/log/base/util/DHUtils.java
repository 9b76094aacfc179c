package com.dh.log.base.util;

import android.content.Context;

import java.io.File;

/**
 * File helpers of the logger.
 */
public final class DHUtils {

	private DHUtils() {
	}

	/** The app's cache folder (external when there is one). */
	public static File getAppCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
