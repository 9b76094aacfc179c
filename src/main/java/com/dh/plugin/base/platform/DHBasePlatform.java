/*
 * Declares everything a platform implementation must supply: setup, login, logout and account
 * linking, real-name checks, user centre and floating button, product queries, payment, exit,
 * Activity lifecycle forwarding, versions and generic command entry points. Every method is
 * abstract, and results reach the game through the callback passed in, except for clearLogin,
 * sdkVersion and pluginVersion, which return their value.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;

import java.util.ArrayList;

/**
 * The platform API the game calls (DALVADEXHelper.getPlatform()).
 */
public abstract class DHBasePlatform {

	public abstract void initApplication(Application application);

	/**
	 * Both the event type and the role data arrive as plain strings.
	 */
	public abstract void setGameUserInfo(Activity activity, String type, String gameUserInfo);

	public abstract void init(Activity activity, IDHSDKCallback callback);

	public abstract void login(Activity activity, IDHSDKCallback callback);

	public abstract void login(Activity activity, String channelName, IDHSDKCallback callback);

	public abstract void logout(Activity activity, IDHSDKCallback callback);

	public abstract boolean clearLogin(Activity activity);

	public abstract void checkRealName(Activity activity, IDHSDKCallback callback);

	public abstract void realNameAuth(Activity activity, IDHSDKCallback callback);

	public abstract void link(Activity activity, String channelName, IDHSDKCallback callback);

	public abstract void link(Activity activity, IDHSDKCallback callback);

	public abstract void queryLinkedInfo(Activity activity, IDHSDKCallback callback);

	public abstract void openUserCenter(Activity activity);

	public abstract void showFloat(Activity activity);

	public abstract void hideFloat(Activity activity);

	public abstract void querySkus(Activity activity, ArrayList<String> skus, IDHSDKCallback callback);

	/**
	 * The pay request arrives as text, not as a DHPlatformPayInfo object.
	 */
	public abstract void pay(Activity activity, String payInfo, IDHSDKCallback callback);

	public abstract void exit(Activity activity, IDHSDKCallback callback);

	public abstract void onCreate(Activity activity);

	public abstract void onCreate(Activity activity, Bundle savedInstanceState);

	public abstract void onStart(Activity activity);

	public abstract void onResume(Activity activity);

	public abstract void onPause(Activity activity);

	public abstract void onStop(Activity activity);

	public abstract void onDestroy(Activity activity);

	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	public abstract void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onBackPressed(Activity activity);

	/**
	 * Unlike the other lifecycle forwards, this one gets no Activity.
	 */
	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract String sdkVersion();

	public abstract float pluginVersion();

	public abstract void reservatMethod(String param, String apiName, IDHSDKCallback callback);

	/**
	 * Reports through IDHUnionSDKCallback, while execExtended uses IDHSDKCallback.
	 */
	public abstract void exec(Activity activity, String param, IDHUnionSDKCallback callback);

	public abstract void execExtended(Activity activity, String param, IDHSDKCallback callback);
}
