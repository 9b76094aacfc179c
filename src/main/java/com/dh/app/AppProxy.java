/*
 * Application subclass that hands each lifecycle callback to DHProxyFactory, passing itself as the
 * proxy, and always does so after the framework's own super call has run.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 将Application生命周期转发给DHProxyFactory
 */
public class AppProxy extends Application {
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The super call must run first so that this application's base context is set before the
		// factory receives it along with base.
		DHProxyFactory.attachProxyBaseContext(this, base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DHProxyFactory.onProxyCreate(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DHProxyFactory.onProxyConfigurationChanged(this, newConfig);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		DHProxyFactory.onProxyLowMemory(this);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		DHProxyFactory.onProxyTrimMemory(this, level);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		DHProxyFactory.onProxyTerminate(this);
	}
}
