package com.dh.platform.service;

import android.app.Activity;

import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.utils.PlatformLoader;

/**
 * Keeps the last login result the game got (PlatformLoader.getLoginResult reads it back).
 */
public final class LoginRecorder {

	private LoginRecorder() {
	}

	public static void record(Activity activity, String loginJson) {
		DHSPUtils.getInstance(activity).setString(PlatformLoader.LOGIN_RESULT, loginJson);
	}
}
