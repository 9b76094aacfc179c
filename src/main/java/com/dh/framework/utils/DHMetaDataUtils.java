package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data, where the SDK's settings live.
 */
public final class DHMetaDataUtils {

	private DHMetaDataUtils() {
	}

	/** The application's meta-data; an empty Bundle when it has none or cannot be read. */
	public static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new Bundle();
	}

	/** A meta-data value as text, whatever type aapt gave it; null when absent. */
	public static String getString(Context context, String key) {
		Object value = getMetaData(context).get(key);
		return value == null ? null : String.valueOf(value);
	}

	public static boolean getBoolean(Context context, String key) {
		return getMetaData(context).getBoolean(key, false);
	}
}
