/*
 * Singleton that reads up to seven channel names from the app's meta-data bundle, creates a
 * matching Application class for each by its class name, and forwards every lifecycle callback to
 * those delegates in load order. attachProxyBaseContext must run first, because it builds the list
 * that every later callback walks. onProxyCreate and onProxyConfigurationChanged also reapply the
 * UI language after the delegates run, and onProxyTerminate empties the list.
 */
package com.dh.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHUIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道应用代理分发器
 */
public class ProxyAppDispatcher implements IDHProxyApplication {

	private static ProxyAppDispatcher instance = new ProxyAppDispatcher();
	/**
	 * Only loadProxyApps fills this list, and it adds only non-null delegates in slot order:
	 * platform, analysis, share, ad, faq, push, voice.
	 */
	private ArrayList<IDHProxyApplication> proxyApps = new ArrayList<IDHProxyApplication>();

	private ProxyAppDispatcher() {
	}

	public static ProxyAppDispatcher getInstance() {
		return instance;
	}

	private static IDHProxyApplication createProxyApp(String pkg, String name) {
		// Example: pkg "platform" and name "demo" give com.dh.platform.channel.demo.Application.
		String className = "com.dh." + pkg + ".channel." + name + ".Application";
		Object application = DHHookUtils.getClassInstance(className);
		Log.d("DHUnion", "initProxyApplication:" + application);
		// Any result that is not an IDHProxyApplication, null included, gives null here, and the
		// caller then adds nothing.
		if (application instanceof IDHProxyApplication) {
			return (IDHProxyApplication) application;
		}
		return null;
	}

	private void loadProxyApps(Context base) {
		// Cleared first so that a repeated attach replaces the delegates instead of adding them
		// twice.
		proxyApps.clear();
		IDHProxyApplication proxyApp = null;
		Bundle bundle = DHMetaDataUtils.getMetaData(base);
		// Indexes 1 to 7 map to meta-data keys; index 8 has no case, so its map is empty and the
		// slot is skipped.
		for (int i = 1; i <= 8; i++) {
			proxyApp = null;
			//加载对应渠道实现的API(将metaData里的包名跟 渠道API接口进行映射)
			HashMap<String, String> channelMap = readChannelMap(bundle, i);
			if (channelMap.size() > 0) {
				for (Map.Entry<String, String> entry : channelMap.entrySet()) {
					String pkg = entry.getKey();
					String name = entry.getValue();
			    	// A missing meta-data key still puts a null value in the map, so the size is 1
			    	// and only this check skips it.
			    	if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name))
			    		proxyApp = createProxyApp(pkg, name);
				}
				// Each map holds at most one entry, so at most one delegate is added per slot.
				if (proxyApp != null) {
					proxyApps.add(proxyApp);
				}
	 		}
		}
	}
	
	//读取metaData配置
	private HashMap<String, String> readChannelMap(Bundle bundle, int index) {
		HashMap<String, String> map = new HashMap<String, String>(1);
		String channelName = null;
 		switch (index) {
		case 1:
			channelName = bundle.getString("dh_channelName");
			map.put("platform", channelName);
			break;
		case 2:
			channelName = bundle.getString("dh_analysisName");
			map.put("analysis", channelName);
			break;
		case 3:
			channelName = bundle.getString("dh_shareName");
			map.put("share", channelName);
			break;
		case 4:
			channelName = bundle.getString("dh_adName");
			map.put("ad", channelName);
			break;
		case 5:
			channelName = bundle.getString("dh_faqName");
			map.put("faq", channelName);
			break;
		case 6:
			channelName = bundle.getString("dh_pushName");
			map.put("push", channelName);
			break;	
		case 7:
			channelName = bundle.getString("dh_voice");
			map.put("voice", channelName);
			break;
		}
		return map;
	}

	@Override
	public void attachProxyBaseContext(Application proxy, Context base) {
		loadProxyApps(base);
		Log.v("DHUnion", "attachProxyBaseContext");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.attachProxyBaseContext(proxy, base);
		}
	}

	@Override
	public void onProxyCreate(Application proxy) {
		Log.v("DHUnion", "onProxyCreate");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.onProxyCreate(proxy);
		}
		// Runs after the delegates so the language setting is applied last.
		DHUIHelper.setLanguage(proxy.getApplicationContext());
	}

	@Override
	public void onProxyConfigurationChanged(Application proxy,
			Configuration newConfig) {
		Log.v("DHUnion", "onProxyConfigurationChanged");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.onProxyConfigurationChanged(proxy, newConfig);
		}
		DHUIHelper.setLanguage(proxy.getApplicationContext());
	}

	@Override
	public void onProxyLowMemory(Application proxy) {
		Log.v("DHUnion", "onProxyLowMemory");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.onProxyLowMemory(proxy);
		}
	}

	@Override
	public void onProxyTrimMemory(Application proxy, int level) {
		Log.v("DHUnion", "onProxyTrimMemory(" + level + ")");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.onProxyTrimMemory(proxy, level);
		}
	}

	@Override
	public void onProxyTerminate(Application proxy) {
		Log.v("DHUnion", "onProxyTerminate");
		for (IDHProxyApplication item : proxyApps) {
			if (item == null)
				continue;
			item.onProxyTerminate(proxy);
		}
		// After terminate, no delegate receives callbacks until attachProxyBaseContext loads them
		// again.
		proxyApps.clear();
	}

}
