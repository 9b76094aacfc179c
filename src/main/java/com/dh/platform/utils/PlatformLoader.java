package com.dh.platform.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.platform.IDHPlatformUnion;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Loads channel plug-ins by name and keeps the platform's login state: the recorded login, the
 * linked info, the login channel, and whether the game is in the foreground.
 */
public final class PlatformLoader {

	public static final String LOGIN_RESULT = "platformLoginResult";
	private static final String LINKED_INFO = "linkedInfo";
	private static final String LOGIN_CHANNEL = "login_channelId";

	private static volatile boolean paused;
	private static volatile boolean dynamicChannelQuery;

	private PlatformLoader() {
	}

	/** The channel com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;, or null. */
	public static IDHPlatformUnion createPlatform(String name) {
		Object platform = getChannelPlatform(name);
		return platform instanceof IDHPlatformUnion ? (IDHPlatformUnion) platform : null;
	}

	public static Object getChannelPlatform(String name) {
		return getInstance("com.dh.platform.channel." + name + ".DHPlatform2" + name);
	}

	/** The singleton of a plug-in class (its static getInstance()), or null. */
	public static Object getInstance(String className) {
		try {
			return Class.forName(className).getMethod("getInstance").invoke(null);
		} catch (Throwable e) {
			com.dh.logsdk.log.Log.e("plug-in " + className + " not loaded: " + e);
			return null;
		}
	}

	/** The game went to the background (true) or came back (false). */
	public static void setPaused(boolean isPaused) {
		paused = isPaused;
	}

	/** The game entered its server: channel changes may be picked up from now on. */
	public static void startDynamicChannelQuery() {
		dynamicChannelQuery = true;
		com.dh.logsdk.log.Log.d("dynamic channel query on, paused:" + paused);
	}

	public static boolean isLoginLogcatEnabled() {
		return "true".equals(CacheManager.getString("dh_login_logcat"));
	}

	public static boolean isPayLogcatEnabled() {
		return "true".equals(CacheManager.getString("dh_pay_logcat"));
	}

	public static void saveLinkedInfo(Activity activity, String linkedInfo) {
		DHSPUtils.getInstance(activity).setString(LINKED_INFO, linkedInfo);
	}

	/** Forgets the recorded logins, so that the next start does not log in by itself. */
	public static boolean clearLogin(Activity activity) {
		DHSPUtils sp = DHSPUtils.getInstance(activity);
		return sp.setString(LOGIN_RESULT, "") && sp.setString("loginResult", "");
	}

	public static String getLoginResult(Activity activity) {
		return DHSPUtils.getInstance(activity).getString(LOGIN_RESULT, "");
	}

	public static void updateLoginChannel(Activity activity, int channelId) {
		CacheManager.put(LOGIN_CHANNEL, String.valueOf(channelId));
		DHSPUtils.getInstance(activity).setInt(LOGIN_CHANNEL, channelId);
	}

	public static int getLoginChannelId(Activity activity) {
		return DHSPUtils.getInstance(activity).getInt(LOGIN_CHANNEL, 0);
	}

	/**
	 * The login type of the recorded login (its logintype: 1 account, 10 guest, 901/902 phone,
	 * 1127 WeChat, 1128 QQ, 3029 TapTap; the account SDK's visitor login counts as 10); 0 when
	 * there is none.
	 */
	public static int getLoginType(Activity activity) {
		JSONObject login = DHJsonUtils.fromJson(getLoginResult(activity));
		String type = login == null ? "" : login.optString("logintype");
		if ("LoginType_Quick_Visitor".equals(type)) {
			return 10;
		}
		try {
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The address with each query value URL-encoded (once). */
	public static String encodeUrl(String url) {
		int query = url.indexOf('?');
		if (query < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, query + 1));
		for (String pair : url.substring(query + 1).split("&")) {
			if (TextUtils.isEmpty(pair)) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append('&');
			}
			if (eq < 0) {
				sb.append(pair);
			} else {
				try {
					sb.append(pair, 0, eq + 1).append(URLEncoder.encode(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), "UTF-8"));
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
					sb.append(pair);
				}
			}
		}
		return sb.toString();
	}
}
