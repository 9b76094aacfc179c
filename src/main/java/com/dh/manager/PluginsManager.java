/*
 * Parses the JSON parameter of a plug-in call, builds the plug-in's class name from it and loads
 * the class through PlatformLoader. It then passes the JSON text, unchanged, and the chosen
 * callback to execExtended.
 */
package com.dh.manager;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.utils.PlatformLoader;

import org.json.JSONObject;

/**
 * Runs a plug-in call given as JSON {plugin_type, unionsdk_type, event_type, ...}: the plug-in
 * com.dh.&lt;unionsdk_type&gt;.channel.&lt;plugin_type&gt;.&lt;prefix&gt;&lt;plugin_type&gt; gets it
 * through execExtended.
 */
public final class PluginsManager {

	private PluginsManager() {
	}

	public static void dispatchDetailPlugin(Activity activity, String classPrefix, String jsonParam, boolean extended,
			IDHSDKCallback callback, IDHUnionSDKCallback unionCallback) {
		// When extended is true the plain callback is used, otherwise the union callback; the
		// union callback can be assigned here because it is an IDHSDKCallback.
		IDHSDKCallback answer = extended ? callback : unionCallback;
		JSONObject json;
		try {
			json = new JSONObject(jsonParam);
		} catch (Exception e) {
			Log.e("dispatchDetailPlugin: " + e);
			// A parameter that is not JSON object text is only logged, and no callback is
			// answered.
			return;
		}
		String pluginType = json.optString("plugin_type");
		// A missing unionsdk_type falls back to "platform", e.g. plugin_type "share" with prefix
		// "P" gives com.dh.platform.channel.share.Pshare.
		String className = "com.dh." + json.optString("unionsdk_type", "platform") + ".channel." + pluginType + "."
				+ classPrefix + pluginType;
		Object plugin = PlatformLoader.getInstance(className);
		if (plugin instanceof IDHPlatformUnion) {
			((IDHPlatformUnion) plugin).execExtended(activity, jsonParam, answer);
		} else if (answer != null) {
			// Any result other than an IDHPlatformUnion, null included, answers request code 99
			// with code 1, provided a callback exists.
			answer.onDALVADEXResult(99, 1, "no plug-in " + pluginType);
		}
	}
}
