/*
 * Builds a light wrapper around the application context on each call. It reads and writes the
 * SDK's private preferences file, and each getter and setter reopens that file by name through
 * getSharedPreferences.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences (file "dh_sdk"), and access to other preference files by name.
 */
public final class DHSPUtils {

	private static final String FILE = "dh_sdk";

	private final Context context;

	private DHSPUtils(Context context) {
		// Keeping the application context means the wrapper does not hold an Activity; a context
		// whose getApplicationContext is null is used as it is.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static DHSPUtils getInstance(Context context) {
		return new DHSPUtils(context);
	}

	public SharedPreferences getSharedPreferences(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return getSharedPreferences(FILE).getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		// apply writes in the background and reports nothing, while setString uses commit, which
		// blocks until the write ends and returns whether it succeeded.
		getSharedPreferences(FILE).edit().putInt(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return getSharedPreferences(FILE).getString(key, defValue);
	}

	public boolean setString(String key, String value) {
		return getSharedPreferences(FILE).edit().putString(key, value).commit();
	}
}
