package com.dh.platform.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public final class ScreenUtil {

	private ScreenUtil() {
	}

	/** dp to pixels for the context's screen density, rounded to the nearest pixel. */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
