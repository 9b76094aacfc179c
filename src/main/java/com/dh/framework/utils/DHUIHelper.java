package com.dh.framework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * UI helpers of the SDK.
 */
public final class DHUIHelper {

	private DHUIHelper() {
	}

	/**
	 * Applies the language set in the config key dh_language (e.g. "zh-CN") to the context's
	 * resources; without it the system language stays.
	 */
	public static void setLanguage(Context context) {
		String language = DHMetaDataUtils.getString(context, "dh_language");
		if (TextUtils.isEmpty(language)) {
			return;
		}
		String[] parts = language.split("[-_]");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
