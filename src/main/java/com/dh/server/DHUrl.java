package com.dh.server;

import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.DHFramework;

/**
 * Server addresses by key (logUrl, trackUrl, security, login, loginHost, payHost, passportHost,
 * unregisturl, ...): each is a config value.
 */
public final class DHUrl {

	private DHUrl() {
	}

	/** The address configured under key, or defValue when there is none. */
	public static String queryUrl(Context context, String key, String defValue) {
		Object value = DHFramework.getInstance().getConf(context).DATA.get(key);
		return value == null || TextUtils.isEmpty(String.valueOf(value)) ? defValue : String.valueOf(value);
	}

	/** The user centre page on the passport host. */
	public static String passportUrl(Context context) {
		return queryUrl(context, "passportHost", "") + "/usercenter/index.aspx";
	}
}
