package com.dh.log;

import android.content.Context;

import com.dh.framework.utils.DHJsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up a logger: DHLogInit.builder().context(c).tag("401")...url(u).build() registers it with
 * DHLogger under its tag. Its records carry the put() values and the fields of the base-info class
 * as "base", are shaped by the registered handler, appended to a file in fileDirectory and sent
 * to url. A config of {"enable":false} keeps them local; errorHandle above 0 also records
 * crashes.
 */
public final class DHLogInit {

	Context context;
	String tag = "";
	int loggerType;
	int errorHandle;
	DHLogHandler handler;
	String url;
	String fileDirectory;
	boolean upload = true;
	final JSONObject base = new JSONObject();

	private DHLogInit() {
	}

	public static DHLogInit builder() {
		return new DHLogInit();
	}

	public DHLogInit context(Context context) {
		this.context = context;
		return this;
	}

	public DHLogInit tag(String tag) {
		this.tag = tag;
		return this;
	}

	public DHLogInit loggerType(int loggerType) {
		this.loggerType = loggerType;
		return this;
	}

	public DHLogInit errorHandle(int errorHandle) {
		this.errorHandle = errorHandle;
		return this;
	}

	/** A class with a (Context) constructor whose fields go into every record's base. */
	public DHLogInit baseInfo(Class<?> type) {
		try {
			JSONObject info = new JSONObject(DHJsonUtils.toJson(type.getConstructor(Context.class).newInstance(context)));
			for (java.util.Iterator<String> keys = info.keys(); keys.hasNext(); ) {
				String key = keys.next();
				base.put(key, info.get(key));
			}
		} catch (Exception e) {
			com.dh.logsdk.log.Log.e("DHLogInit baseInfo: " + e);
		}
		return this;
	}

	public DHLogInit register(Object handler) {
		if (handler instanceof DHLogHandler) {
			this.handler = (DHLogHandler) handler;
		}
		return this;
	}

	public DHLogInit url(String url) {
		this.url = url;
		return this;
	}

	public DHLogInit put(String key, String value) {
		try {
			base.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public DHLogInit config(String config) {
		JSONObject json = DHJsonUtils.fromJson(config);
		upload = json == null || json.optBoolean("enable", true);
		return this;
	}

	public DHLogInit fileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
		return this;
	}

	public void build() {
		try {
			base.put("logger_type", loggerType);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		DHLogger.register(this);
		if (errorHandle > 0) {
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable e) {
					DHLogger.e("000000::SDK_CLIENT_CRASH", tag, com.dh.log.base.util.DHLogJson.Json()
							.log(android.util.Log.getStackTraceString(e)).toJson());
					if (previous != null) {
						previous.uncaughtException(thread, e);
					}
				}
			});
		}
	}
}
