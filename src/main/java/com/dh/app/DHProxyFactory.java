/*
 * Static pass-through from the framework Application's lifecycle to the ProxyAppDispatcher
 * singleton. Each of the six methods forwards its arguments unchanged. Nothing is stored here, so
 * any order the calls need, such as attaching the base context before create, is kept by the
 * caller and the dispatcher.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Static entry the framework Application hands its lifecycle to; it drives the channel
 * applications through ProxyAppDispatcher.
 */
public final class DHProxyFactory {

	/**
	 * The constructor is private; only the static methods are used.
	 */
	private DHProxyFactory() {
	}

	public static void attachProxyBaseContext(Application proxy, Context base) {
		ProxyAppDispatcher.getInstance().attachProxyBaseContext(proxy, base);
	}

	public static void onProxyCreate(Application proxy) {
		ProxyAppDispatcher.getInstance().onProxyCreate(proxy);
	}

	public static void onProxyConfigurationChanged(Application proxy, Configuration newConfig) {
		ProxyAppDispatcher.getInstance().onProxyConfigurationChanged(proxy, newConfig);
	}

	public static void onProxyLowMemory(Application proxy) {
		ProxyAppDispatcher.getInstance().onProxyLowMemory(proxy);
	}

	public static void onProxyTrimMemory(Application proxy, int level) {
		ProxyAppDispatcher.getInstance().onProxyTrimMemory(proxy, level);
	}

	public static void onProxyTerminate(Application proxy) {
		ProxyAppDispatcher.getInstance().onProxyTerminate(proxy);
	}
}
