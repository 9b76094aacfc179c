/*
 * Forwards the SDK's console messages to android.util.Log at the debug, error, info, verbose or
 * warning level.
 */
package com.dh.logsdk.log;

/**
 * The SDK's console log (tag "DHUnion" unless one is given).
 */
public final class Log {

	private static final String TAG = "DHUnion";

	private Log() {
	}

	public static void d(String msg) {
		// String.valueOf makes a null message print as "null" instead of passing null on.
		android.util.Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}
}
