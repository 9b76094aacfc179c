/*
 * Checks whether a package is installed by asking PackageManager for its info: a result means
 * installed, NameNotFoundException means not.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Android helpers.
 */
public final class DHAndroidUtils {

	private DHAndroidUtils() {
	}

	public static boolean isPackegeInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
