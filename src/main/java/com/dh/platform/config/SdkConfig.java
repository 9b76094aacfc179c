package com.dh.platform.config;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.DHPlatformLoginCallback;
import com.dh.platform.callback.DHPlatformPayCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformOrderResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.server.DHUrl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's shared state: the login result of the current user. Also the platform server's
 * login and order for a channel that signs in with its own SDK (taptap3): login posts the channel's
 * sign-in to loginHost /api/Platform/Login and keeps the answer as the login result; order posts
 * the pay info with that login to payHost /api/Platform/Order. Answers arrive on the main thread.
 */
public class SdkConfig {

	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}

	/**
	 * Logs the channel's user in on the platform server. params is the channel's sign-in data; when
	 * it holds no access_token, the TapTap sign-in is used: the caller has just started it, and its
	 * answer is still waiting on the main looper, so it is read after that answer. A sign-in that
	 * gave no new token (cancelled or failed) fails the login.
	 */
	public void requestLogin(final Activity activity, final JsonObject params, final DHPlatformLoginCallback callback) {
		final AccessToken before = TapLoginHelper.getCurrentAccessToken();
		DHFramework.MAINLOOP_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				JsonObject cpdata = params == null ? new JsonObject() : params.deepCopy();
				if (!cpdata.has("access_token")) {
					AccessToken token = TapLoginHelper.getCurrentAccessToken();
					Profile profile = TapLoginHelper.getCurrentProfile();
					if (token == null || token == before || profile == null) {
						callback.onFailed(-1, "TapTap授权未完成");
						return;
					}
					cpdata.addProperty("access_token", token.access_token);
					cpdata.addProperty("kid", token.kid);
					cpdata.addProperty("mac_algorithm", token.mac_algorithm);
					cpdata.addProperty("mac_key", token.mac_key);
					cpdata.addProperty("openid", profile.getOpenid());
					cpdata.addProperty("unionid", profile.getUnionid());
					cpdata.addProperty("name", profile.getName());
					cpdata.addProperty("avatar", profile.getAvatar());
				}
				Map<String, String> form = new HashMap<String, String>();
				form.put("appid", CacheManager.getString("dh_appId"));
				form.put("channel", DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName", ""));
				form.put("cpdata", cpdata.toString());
				String url = DHUrl.queryUrl(activity, "loginHost", "") + "/api/Platform/Login";
				DHHttpUtils.post(activity, url, form, new DHHttpCallBack<String>(activity) {
					@Override
					public void onSuccess(String body) {
						super.onSuccess(body);
						Answer answer = Answer.parse(body);
						if (answer.datum == null) {
							callback.onFailed(answer.code, answer.info);
							return;
						}
						JsonObject datum = answer.datum;
						loginResult.clear();
						loginResult.accountid = text(datum, "accountid");
						loginResult.account = text(datum, "account");
						loginResult.token = text(datum, "token");
						loginResult.logintype = text(datum, "logintype");
						loginResult.timestamp = text(datum, "timestamp");
						loginResult.sign = text(datum, "sign");
						loginResult.region = text(datum, "region");
						loginResult.userinfo = text(datum, "userinfo");
						Log.d("platform login of account " + loginResult.accountid);
						callback.onResult(loginResult);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						callback.onFailed(errorNo, "网络异常：" + strMsg);
					}
				});
			}
		});
	}

	/** An order on the platform server for the logged-in user (requestLogin) and the pay info. */
	public void requestOrder(Activity activity, DHPlatformPayInfo payInfo, final DHPlatformPayCallback callback) {
		if (TextUtils.isEmpty(loginResult.token)) {
			callback.onFailed(-1, "未登录，无法下单");
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("appid", CacheManager.getString("dh_appId"));
		form.put("channel", DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName", ""));
		form.put("accountid", loginResult.accountid);
		form.put("token", loginResult.token);
		form.put("payinfo", DHJsonUtils.toJson(payInfo));
		String url = DHUrl.queryUrl(activity, "payHost", "") + "/api/Platform/Order";
		DHHttpUtils.post(activity, url, form, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				Answer answer = Answer.parse(body);
				if (answer.datum == null) {
					callback.onFailed(answer.code, answer.info);
					return;
				}
				DHPlatformOrderResult order = DHJsonUtils.fromJson(answer.datum.toString(), DHPlatformOrderResult.class);
				Log.d("platform order " + order.orderid);
				callback.onResult(order);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callback.onFailed(errorNo, "网络异常：" + strMsg);
			}
		});
	}

	/** The platform server's answer {resultCode, resultInfo, datum}: datum is null unless it is 10000. */
	private static final class Answer {
		int code = -1;
		String info = "返回数据异常";
		JsonObject datum;

		static Answer parse(String body) {
			Answer answer = new Answer();
			try {
				JsonObject json = JsonParser.parseString(body).getAsJsonObject();
				answer.code = json.get("resultCode").getAsInt();
				answer.info = text(json, "resultInfo");
				if (answer.code == 10000) {
					answer.datum = json.getAsJsonObject("datum");
				}
			} catch (RuntimeException e) {
				Log.e("platform server answer: " + body);
				answer.code = -1;
				answer.info = "返回数据异常";
				answer.datum = null;
			}
			return answer;
		}
	}

	private static String text(JsonObject json, String key) {
		JsonElement e = json.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
