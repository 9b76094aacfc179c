package com.dh.framework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;

import java.util.Locale;

/**
 * UI helpers of the SDK.
 */
public final class DHUIHelper {

	private DHUIHelper() {
	}

	/** Shows a short toast, from any thread. */
	public static void ShowToast(final Context context, final String message) {
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			DHFramework.MAINLOOP_HANDLER.post(show);
		}
	}

	/** The view with the id of that name under root, or null. */
	public static View findViewById(View root, String name, Context context) {
		return root.findViewById(DHResourceUtils.getId(name, context));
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
