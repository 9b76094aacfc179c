/*
 * A singleton facade that keeps no state of its own; every method hands off to another singleton.
 * Init, exit, plug-in calls, the platform and each lifecycle event go to DHPlatform.getInstance(),
 * ads and statistics go to DHAd and DHAnalysis, and query reads CacheManager. Any order that init
 * and the lifecycle calls must follow is set by DHPlatform, not here.
 */
package com.dh;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.ad.DHAd;
import com.dh.analysis.DHAnalysis;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.DHPlatform;
import com.dh.plugin.base.platform.DHBasePlatform;

/**
 * The SDK as the game sees it: init, exit, plug-in calls, the platform, statistics, and the
 * activity lifecycle the SDK must hear about.
 */
public final class DALVADEXHelper {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and always returns the
	 * same object.
	 */
	private static final DALVADEXHelper INSTANCE = new DALVADEXHelper();

	private DALVADEXHelper() {
	}

	public static DALVADEXHelper getInstance() {
		return INSTANCE;
	}

	/** A config or cache value of the SDK ("" when absent). */
	public static String query(String key) {
		// Reads the process-wide cache that InitManager fills at application start. Before that,
		// or for an unknown key, the answer is the empty string, never null.
		return CacheManager.getString(key);
	}

	public DHBasePlatform getPlatform() {
		// Returns DHPlatform's own singleton typed as its base class, so callers see only
		// DHBasePlatform's methods.
		return DHPlatform.getInstance();
	}

	public DHAd getAd() {
		return DHAd.getInstance();
	}

	public DHAnalysis getAnalysis() {
		return DHAnalysis.getInstance();
	}

	public void init(Activity activity, IDHSDKCallback callback) {
		DHPlatform.getInstance().init(activity, callback);
	}

	public void exit(Activity activity, IDHSDKCallback callback) {
		DHPlatform.getInstance().exit(activity, callback);
	}

	/** A plug-in call: JSON {plugin_type, unionsdk_type, event_type, event_key, jsonstring}. */
	public void exec(Activity activity, String jsonParam, IDHSDKCallback callback) {
		// The JSON text is passed on to execExtended without being parsed here; its fields are
		// read there.
		DHPlatform.getInstance().execExtended(activity, jsonParam, callback);
	}

	public void onCreate(Activity activity) {
		DHPlatform.getInstance().onCreate(activity);
	}

	public void onStart(Activity activity) {
		DHPlatform.getInstance().onStart(activity);
	}

	public void onResume(Activity activity) {
		DHPlatform.getInstance().onResume(activity);
	}

	public void onPause(Activity activity) {
		DHPlatform.getInstance().onPause(activity);
	}

	public void onStop(Activity activity) {
		DHPlatform.getInstance().onStop(activity);
	}

	public void onDestroy(Activity activity) {
		DHPlatform.getInstance().onDestroy(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		DHPlatform.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		DHPlatform.getInstance().onNewIntent(activity, intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		DHPlatform.getInstance().onConfigurationChanged(newConfig);
	}

	public void onBackPressed(Activity activity) {
		DHPlatform.getInstance().onBackPressed(activity);
	}
}
