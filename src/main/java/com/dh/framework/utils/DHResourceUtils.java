/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, with one
 * helper for each resource type.
 */
package com.dh.framework.utils;

import android.content.Context;

/**
 * Resource ids by name (0 when absent).
 */
public final class DHResourceUtils {

	private DHResourceUtils() {
	}

	public static int getLayout(String name, Context context) {
		return getIdentifier(name, "layout", context);
	}

	public static int getDrawable(String name, Context context) {
		return getIdentifier(name, "drawable", context);
	}

	public static int getId(String name, Context context) {
		return getIdentifier(name, "id", context);
	}

	static int getIdentifier(String name, String type, Context context) {
		// The package comes from the context, e.g. getLayout("dh_login", ctx) looks up
		// layout/dh_login in the app's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
