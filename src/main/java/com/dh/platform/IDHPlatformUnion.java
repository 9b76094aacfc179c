/*
 * Channels subclass this base and override only the calls they support. Each request method
 * answers through the callback passed with that call, never through the stored one, which is only
 * kept for callers to read back.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.util.ArrayList;

/**
 * A channel plug-in (com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;). A call the
 * channel does not implement answers "Not supported" under its request code; exit answers
 * (3, 0); lifecycle calls do nothing.
 */
public abstract class IDHPlatformUnion {

	/**
	 * Set and read only through the accessors below; no default method here reads it.
	 */
	private IDHSDKCallback callback;

	public String sdkVersion() {
		return "0";
	}

	public IDHSDKCallback getDALVADEXCallback() {
		return callback;
	}

	public void setDALVADEXCallback(IDHSDKCallback callback) {
		this.callback = callback;
	}

	/**
	 * Null unless a channel overrides it, so callers must handle a null activity.
	 */
	public Activity getActivity() {
		return null;
	}

	public void initApplication(Application application) {
	}

	public void init(Activity activity, IDHSDKCallback callback) {
	}

	public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo gameUserInfo) {
	}

	public void login(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 1);
	}

	/**
	 * Ignores channelName and forwards to the two-argument login, so a channel that overrides only
	 * that login also serves this form.
	 */
	public void login(Activity activity, String channelName, IDHSDKCallback callback) {
		login(activity, callback);
	}

	public void logout(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 4);
	}

	public void link(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 23);
	}

	/**
	 * Ignores channelName and forwards to the two-argument link, so overriding that one covers
	 * both forms.
	 */
	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
		link(activity, callback);
	}

	public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 24);
	}

	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 31);
	}

	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
		notSupported(callback, 22);
	}

	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		notSupported(callback, 2);
	}

	public void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback) {
		notSupported(callback, 20);
	}

	/**
	 * Answers success even though nothing happens, so a caller waiting on exit can go on. A null
	 * callback gets no answer.
	 */
	public void exit(Activity activity, IDHSDKCallback callback) {
		if (callback != null) {
			callback.onDALVADEXResult(3, 0, "exit");
		}
	}

	public void openUserCenter(Activity activity) {
	}

	public void showFloat(Activity activity) {
	}

	public void hideFloat(Activity activity) {
	}

	public void execExtended(Activity activity, String param, IDHSDKCallback callback) {
		notSupported(callback, 99);
	}

	/**
	 * Unlike the other request defaults, this sends no answer at all, so a caller must not wait
	 * for one.
	 */
	public void reservatMethod(String param, String apiName, IDHSDKCallback callback) {
	}

	public void onCreate(Activity activity) {
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
	}

	public void onNewIntent(Activity activity, Intent intent) {
	}

	public void onBackPressed(Activity activity) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * Shared failure answer: result 1 with the text under the caller's request code. For example,
	 * the default pay sends (2, 1, "Not supported"). A null callback is skipped, so the defaults
	 * never throw on it.
	 */
	private static void notSupported(IDHSDKCallback callback, int requestCode) {
		if (callback != null) {
			callback.onDALVADEXResult(requestCode, 1, "Not supported");
		}
	}
}
