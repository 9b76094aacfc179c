package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle hooks of a channel: each channel's
 * com.dh.&lt;module&gt;.channel.&lt;name&gt;.Application implements them, and ProxyAppDispatcher fans
 * the framework Application's lifecycle out to them.
 */
public interface IDHProxyApplication {

	void attachProxyBaseContext(Application proxy, Context base);

	void onProxyCreate(Application proxy);

	void onProxyConfigurationChanged(Application proxy, Configuration newConfig);

	void onProxyLowMemory(Application proxy);

	void onProxyTrimMemory(Application proxy, int level);

	void onProxyTerminate(Application proxy);
}
