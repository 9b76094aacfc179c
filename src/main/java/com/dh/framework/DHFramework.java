package com.dh.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dh.framework.utils.DHMetaDataUtils;

/**
 * The framework's process-wide state: the application context and the SDK's config (the
 * manifest meta-data).
 */
public final class DHFramework {

	public static final Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper());

	private static final DHFramework INSTANCE = new DHFramework();

	private Context context;
	private DHConfig conf;

	private DHFramework() {
	}

	public static DHFramework getInstance() {
		return INSTANCE;
	}

	/** Binds the framework to the application and reads its config; run at process start. */
	public synchronized void init(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		conf = new DHConfig(new Bundle(DHMetaDataUtils.getMetaData(context)));
	}

	public Context getContext() {
		return context;
	}

	/** The config; read from the given context when the framework has not been started yet. */
	public synchronized DHConfig getConf(Context ctx) {
		if (conf == null && ctx != null) {
			init(ctx);
		}
		return conf != null ? conf : new DHConfig(null);
	}

	public static class DHConfig {
		/** The config values, by key. */
		public final Bundle DATA;
		private final boolean init;

		DHConfig(Bundle data) {
			init = data != null;
			DATA = data != null ? data : new Bundle();
		}

		public boolean isInit() {
			return init;
		}
	}
}
