package com.dh.log.game;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dh.framework.manager.CacheManager;

/**
 * Base of the track log's records: the app, its version and the game's ids.
 */
public class DHGameBaseInfo {

	final String package_name;
	final String app_version;
	final String app_id;
	final String channel_id;

	public DHGameBaseInfo(Context context) {
		package_name = context.getPackageName();
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(package_name, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// stays ""
		}
		app_version = version;
		app_id = CacheManager.getString("dh_appId");
		channel_id = CacheManager.getString("dh_channelId");
	}
}
