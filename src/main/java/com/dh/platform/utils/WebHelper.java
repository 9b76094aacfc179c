package com.dh.platform.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Web pages of the tools plug-in. The server (config loginHost) gives a page's address by key, or
 * exchanges the game's address for one that carries the signed-in user; the answer is
 * onSuccess(1, address), onSuccess(0, the server's reason) or onFail(reason) when the server
 * cannot be reached. Also opens other apps and addresses.
 */
public final class WebHelper {

	/** The answer of an address request. */
	public interface UrlCallback {
		void onSuccess(int code, String msg);

		void onFail(String msg);
	}

	/** The SDK's own pages (they close themselves through CDLAndroid): no bottom bar. */
	private static final String[] OWN_PAGES = {"personalInformation"};

	private WebHelper() {
	}

	public static boolean needBottomBar(String key) {
		for (String own : OWN_PAGES) {
			if (own.equals(key)) {
				return false;
			}
		}
		return true;
	}

	public static boolean showRefreshBtn(String key) {
		return needBottomBar(key);
	}

	public static boolean showBackForwardBtn(String key) {
		return needBottomBar(key);
	}

	/** The address of the page key; json is the game's parameters for the page. */
	public static void requestUrlByKey(Activity activity, String key, String json, UrlCallback callback) {
		Map<String, String> params = userParams(activity);
		params.put("key", key);
		params.put("params", json);
		request(activity, "/api/Web/UrlByKey", params, callback);
	}

	/** The game's address (json {"url": ...}) with the signed-in user's ticket added. */
	public static void requestUrl(Activity activity, String json, UrlCallback callback) {
		Map<String, String> params = userParams(activity);
		params.put("params", json);
		request(activity, "/api/Web/ExchangeUrl", params, callback);
	}

	/** Opens the address (e.g. "market://..." or "https://...") in the app that handles it. */
	public static void openUri(Activity activity, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("openUri: no app for " + uri);
			DHUIHelper.ShowToast(activity, "未找到可打开的应用");
		}
	}

	/** Starts the app with that package name. */
	public static void openApp(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Log.e("openApp: not installed " + packageName);
			DHUIHelper.ShowToast(activity, "未安装该应用");
			return;
		}
		activity.startActivity(intent);
	}

	/** The app and the signed-in user (from the recorded login). */
	private static Map<String, String> userParams(Activity activity) {
		JSONObject login = DHJsonUtils.fromJson(PlatformLoader.getLoginResult(activity));
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", CacheManager.getString("dh_appId"));
		params.put("accountid", login == null ? "" : login.optString("accountid"));
		params.put("token", login == null ? "" : login.optString("token"));
		return params;
	}

	private static void request(Activity activity, String path, Map<String, String> params, final UrlCallback callback) {
		String url = DHUrl.queryUrl(activity, "loginHost", "") + path;
		DHHttpUtils.post(activity, url, params, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				JSONObject answer = DHJsonUtils.fromJson(body);
				if (answer == null) {
					callback.onFail("返回数据异常");
				} else if (answer.optInt("resultCode") == 10000) {
					callback.onSuccess(1, answer.optString("datum"));
				} else {
					callback.onSuccess(0, answer.optString("resultInfo"));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFail("网络异常：" + strMsg);
			}
		});
	}
}
