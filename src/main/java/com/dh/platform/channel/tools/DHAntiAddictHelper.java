package com.dh.platform.channel.tools;

import android.app.Activity;

import com.dalvadex.login.account.LoginManager;
import com.dalvadex.login.dialog.IdcardDialog;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.utils.PlatformLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name check in China for the signed-in user, through the account SDK: the account server
 * tells whether the user has a real name; if not, the account SDK's IdcardDialog takes it. The
 * answer is (22, 0, {"isRealNameAuth":1, "isAdult":0|1}) when the user has a real name, else
 * (22, 1, {"isRealNameAuth":0, "isAdult":0, "msg": why}). checkRealName only asks: (31, 0,
 * {"isRealNameAuth":0|1, "isAdult":0|1}), or (31, 1, {..., "msg": why}) when it cannot be told.
 */
public final class DHAntiAddictHelper {

	private static final DHAntiAddictHelper INSTANCE = new DHAntiAddictHelper();

	private DHAntiAddictHelper() {
	}

	public static DHAntiAddictHelper getInstance() {
		return INSTANCE;
	}

	public void realNameAuth(final Activity activity, final IDHSDKCallback callback) {
		realNameAuth(activity, PlatformLoader.getLoginResult(activity), callback);
	}

	/** As realNameAuth, for the user of that login datum (accountid, token). */
	public void realNameAuth(final Activity activity, String loginDatum, final IDHSDKCallback callback) {
		JSONObject login = DHJsonUtils.fromJson(loginDatum);
		final String accountid = login == null ? "" : login.optString("accountid");
		final String token = login == null ? "" : login.optString("token");
		if (accountid.isEmpty() || token.isEmpty()) {
			fail(callback, "未登录");
			return;
		}
		check(activity, accountid, token, 22, new Runnable() {
			@Override
			public void run() {
				IdcardDialog dialog = IdcardDialog.newInstance(token, accountid);
				dialog.setMessageListener(new com.dalvadex.login.common.listener.MessageListener() {
					@Override
					public void onSuccess(int code, String msg) {
						if (code == 10000) {
							// recorded: the server's record says whether the user is an adult
							check(activity, accountid, token, 22, new Runnable() {
								@Override
								public void run() {
									fail(callback, "实名认证未完成");
								}
							}, callback);
						} else {
							// -2 closed, -1 switch account
							fail(callback, msg);
						}
					}

					@Override
					public void onFail(String msg) {
						// a refused submission: the dialog stays open for another try
						Log.d("real name refused: " + msg);
					}
				});
				dialog.showDialog(activity, "idcard");
			}
		}, callback);
	}

	/** Asks the account server whether the user of that login datum has a real name (code 31). */
	public void checkRealName(Activity activity, String loginDatum, final IDHSDKCallback callback) {
		JSONObject login = DHJsonUtils.fromJson(loginDatum);
		String accountid = login == null ? "" : login.optString("accountid");
		String token = login == null ? "" : login.optString("token");
		if (accountid.isEmpty() || token.isEmpty()) {
			answer(callback, 31, 1, 0, 0, "未登录");
			return;
		}
		check(activity, accountid, token, 31, new Runnable() {
			@Override
			public void run() {
				answer(callback, 31, 0, 0, 0, null);
			}
		}, callback);
	}

	/**
	 * Asks the account server for the user's real-name record: answers success when there is one,
	 * runs notNamed when there is none, answers failure when the server refuses.
	 */
	private void check(Activity activity, String accountid, String token, final int requestCode,
			final Runnable notNamed, final IDHSDKCallback callback) {
		LoginManager.getInstance().checkRealNameAuth(activity, token, accountid, new DHHttpCallBack<String>(activity) {
			@Override
			public void onSuccess(String body) {
				super.onSuccess(body);
				JSONObject answer = DHJsonUtils.fromJson(body);
				if (answer == null) {
					answer(callback, requestCode, 1, 0, 0, "返回数据异常");
					return;
				}
				if (answer.optInt("resultCode") != 10000) {
					answer(callback, requestCode, 1, 0, 0, answer.optString("resultInfo"));
					return;
				}
				JSONObject datum = answer.optJSONObject("datum");
				JSONObject userinfo = datum == null ? null : datum.optJSONObject("userinfo");
				JSONObject indulge = userinfo == null ? null : userinfo.optJSONObject("indulge");
				if (indulge != null && indulge.optInt("isRealNameAuth") == 1) {
					answer(callback, requestCode, 0, 1, indulge.optInt("isAdult"), null);
				} else {
					notNamed.run();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				answer(callback, requestCode, 1, 0, 0, "网络异常：" + strMsg);
			}
		});
	}

	private static void fail(IDHSDKCallback callback, String msg) {
		answer(callback, 22, 1, 0, 0, msg);
	}

	private static void answer(IDHSDKCallback callback, int requestCode, int code, int isRealNameAuth, int isAdult, String msg) {
		JSONObject data = new JSONObject();
		try {
			data.put("isRealNameAuth", isRealNameAuth);
			data.put("isAdult", isAdult);
			if (msg != null) {
				data.put("msg", msg);
			}
		} catch (JSONException e) {
			Log.e("real name answer: " + e);
		}
		if (callback != null) {
			callback.onDALVADEXResult(requestCode, code, data.toString());
		}
	}
}
