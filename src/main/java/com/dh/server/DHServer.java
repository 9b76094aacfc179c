package com.dh.server;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;

/**
 * The common server-side settings of the SDK.
 */
public final class DHServer {

	private static final DHServer INSTANCE = new DHServer();

	private DHServer() {
	}

	public static DHServer getInstance() {
		return INSTANCE;
	}

	/** Puts the config's values the cache does not hold yet into CacheManager. */
	public void initCommonCfg(Context context) {
		android.os.Bundle data = DHFramework.getInstance().getConf(context).DATA;
		for (String key : data.keySet()) {
			if (CacheManager.getString(key).isEmpty() && data.get(key) != null) {
				CacheManager.put(key, String.valueOf(data.get(key)));
			}
		}
	}
}
