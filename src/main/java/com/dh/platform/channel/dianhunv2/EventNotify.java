/*
 * Forwards named SDK events to a set of reporters, each on its own posted background task. The
 * only reporter built is one that sends events to a remote log service, and only when the config
 * bundle's upload flag is set. of() creates the single shared instance from the framework config
 * on first use. The reporter lets only the first INIT through, waits once for the device OAID,
 * builds a JSON payload whose endpoint and fields depend on the event, and POSTs it as a form,
 * retrying once on a non-200 reply.
 */
package com.dh.platform.channel.dianhunv2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.framework.DHFramework;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ExecutorManager;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHSecurityUtils;
import com.dh.framework.utils.DHUnionUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public final class EventNotify {

	/**
	 * Volatile, so the double-checked locking in of() hands other threads a fully built instance.
	 */
	static volatile EventNotify INSTANCE;

	Report[] mReports;

	public EventNotify(final Bundle extra, final Context context) {
		// When the flag is false, mReports stays null and on() ignores every event.
		if (extra.getBoolean("leiting_upload")) {
			Log.d("LTReport");
			mReports = new Report[] {
					new LTReport(extra, context)
			};
		}
	}

	public void on(final String event, final Object param) {
		final Report[] reports = mReports;
		if (reports != null) {
			Log.d("LTReport onEvent:" + event);
			// Each report gets its own posted task, so on() returns at once; order and concurrency
			// between tasks rest on ExecutorManager.
			for (final Report report : reports) {
				ExecutorManager.post(new Runnable() {
					@Override
					public void run() {
						report.onEvent(event, param);
					}
				});
			}
		}
	}

	public static EventNotify of(final Context context) {
		if (INSTANCE == null) {
			synchronized (EventNotify.class) {
				if (INSTANCE == null) {
					Bundle data = DHFramework.getInstance().getConf(context).DATA;
					INSTANCE = new EventNotify(data, context);
				}
			}
		}
		return INSTANCE;
	}

	public interface Report {
		void onEvent(String event, Object param);
	}

	private static class LTReport implements Report {

		/**
		 * A fair lock, so threads that arrive while the first one waits for the OAID acquire it in
		 * arrival order.
		 */
		ReentrantLock lock = new ReentrantLock(true);
		final String key = "#SIGN_KEY#", host;
		boolean wait;  // 只上报第一次INIT事件
		volatile String chan = "610001", media, oaid;
		final String androidId;
		String clientVer;  // 游戏版本

		public LTReport(final Bundle extra, final Context context) {
			if (extra.getBoolean("dh_eng")) {
				host = "https://testlogmonitor.example";
			} else {
				host = "https://logmonitor.example";
			}
			wait = true;
			try {
				// getChannel(Context) is called by reflection. Any failure is printed and leaves
				// media null, and the payload then falls back to chan.
				Object toutiao = DHUnionUtils.getPlatformUnionImpl("advToutiao");
				if (toutiao != null) {
					String channel = (String) toutiao.getClass().getMethod("getChannel", Context.class).invoke(toutiao, context);
					if (!TextUtils.isEmpty(channel)) {
						media = channel;
						Log.d("LTReport Media:" + media);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			androidId = DHDeviceUtils.getAndroidId(context);
			try {
				clientVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onEvent(String event, Object param) {

			// Only the first INIT passes and later INIT events return here. Other events are never
			// filtered by this flag.
			if ("INIT".equals(event)) {
				if (!wait) {
					return;
				}
				wait = false;
			}

			if (oaid != null) {
				try {
					onReport(event, param, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			lock.lock();
			try {
				Log.d("LTReport start");
				// Checked again under the lock, because a queued thread may find that an earlier
				// holder already filled it.
				if (oaid == null) {
					Field field = null;
					String cls = "com.dh.platform.channel.oaid.DHPlatform2oaid";
					try {
						field = Class.forName(cls).getField("initFinish");
					} catch (Exception e) {
						e.printStackTrace();
					}
					int i = 0;
					// A false initFinish makes the loop sleep 3s and continue while i counts 0 to
					// 5, so the seventh false reading falls through after seven sleeps, about 21
					// seconds. A true, null or unreadable flag, or a missing class, goes straight
					// to the cache read. If the cache gives null, oaid stays null and the next
					// event waits again.
					while (oaid == null) {
						Log.d("LTReport loop");
						if (field != null) {
							try {
								Object initFinish = field.get(null);
								if (initFinish != null) {
									if ((Boolean) initFinish) {
										Log.d("LTReport OAID ok");
									} else {
										try {
											Log.d("LTReport OAID sleep");
											Thread.sleep(3000);
										} catch (Throwable t) {
											t.printStackTrace();
										}
										if (i++ < 6) {
											Log.d("LTReport OAID continue");
											continue;
										}
									}
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}
						// 从缓存读取OAID
						oaid = CacheManager.getString("dev_oaid");
						break;
					}
					Log.d("LTReport OAID:" + oaid);
				}
				onReport(event, param, true);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lock.unlock();
			}
		}

		public void onReport(String event, Object param, boolean tryAgain) throws Exception {
			// 拼json
			JSONObject root = new JSONObject(), extend = new JSONObject();
			// org.json's put removes the key when the value is null, so null values such as ip,
			// mac, moneyLeft or a missing clientVer are left out of the payload.
			root.put("channel", chan);
			root.put("gameType", 1);
			root.put("gameCode", "GAME_CODE");
			// IP
			root.put("ip", null);
			// MAC地址
			root.put("mac", null);
			// IMEI，替换为OAID
			root.put("imei", TextUtils.isEmpty(oaid) ? "no_oaid_plug" : oaid);
			// 操作系统版本，手机安卓系统版本号
			root.put("osVer", Build.VERSION.RELEASE);
			// 游戏版本标识
			root.put("clientVer", clientVer);
			// 终端信息，手机型号
			root.put("terminInfo", Build.MODEL);

			// 扩展字段
			// 是否启用加密协议，1为加密，0为明文
			extend.put("encode", "1");
			// OAID
			extend.put("oaid", TextUtils.isEmpty(oaid) ? "no_oaid_plug" : oaid);
			// Android Id
			extend.put("androidId", androidId);

			// The login result is never null; before login its fields are null, and uid reads "null".
			DHPlatformLoginResult user = DHPlatform.getInstance().getSDKCfg().getLoginResult();
			String uid = user.accountid;  // 用户ID
			String date = DHDeviceUtils.getCurrentDate();
			String uName = "110001" + uid;

			// The hashed text is the game code for INIT and the account name otherwise, then the
			// key, then the same date sent as createDate.
			root.put("sign", DHSecurityUtils.getMd5(("INIT".equals(event) ? ("GAME_CODE") : (uName)) + key + date));
			root.put("media", TextUtils.isEmpty(media) ? chan : media);
			root.put("extend", extend.toString());
			root.put("accountId", uid);
			root.put("createDate", date);
			root.put("accountName", uName);
			String url;
			// Events other than these four return without sending. CREATE_ROLE expects a user info
			// as param, and PAY expects an Object[] holding pay info then user info. A wrong type
			// throws ClassCastException, which onEvent prints.
			switch (event) {
				case "INIT": {
					url = "/api/mg_log!addMgActivateLog.action";
					break;
				}
				case "CREATE": {
					// 游戏账号注册上报接口
					url = "/api/mg_log!addMgRegisterLog.action";
					break;
				}
				case "CREATE_ROLE": {
					// 角色上报接口
					url = "/api/mg_log!addMgCreateRoleLog.action";
					DHPlatformGameUserInfo info = (DHPlatformGameUserInfo) param;
					root.put("roleId", info.getRoleId());
					root.put("roleName", info.getRoleName());
					root.put("serverId", info.getAreaId());
					root.put("serverName", info.getAreaName());
					break;
				}
				case "PAY": {
					// 订单信息上报接口
					url = "/api/mg_log!addMgChargeLog.action";
					root.put("type", 1);
					root.put("moneyType", 1);
					root.put("moneyLeft", null);
					Object[] arr = (Object[]) param;
					DHPlatformPayInfo pay = (DHPlatformPayInfo) arr[0];
					DHPlatformGameUserInfo info = (DHPlatformGameUserInfo) arr[1];
					root.put("orderId", pay.getDhorder());
					root.put("price", pay.getPrice());
					root.put("productId", pay.getProId());

					root.put("roleId", info.getRoleId());
					root.put("roleName", info.getRoleName());
					root.put("roleLevel", info.getRoleLevel());
					root.put("serverId", info.getAreaId());
					root.put("serverName", info.getAreaName());
					break;
				}
				default:
					return;
			}

			Log.d(url);
			String stringParameters = root.toString();
			Log.d(stringParameters);
			// 调用接口
			HttpURLConnection connection = (HttpURLConnection) new URL(host + url).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(3000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			Log.d("LTReport connect");
			try {
				connection.connect();
				OutputStream os = connection.getOutputStream();
				// The whole JSON is percent-encoded into one params form field and written as
				// UTF-8. getResponseCode then sends the request and waits for the reply.
				os.write(("params=" + Uri.encode(stringParameters)).getBytes("UTF-8"));

				int code = connection.getResponseCode();
				Log.d("LTReport report code " + code);
				if (code == HttpURLConnection.HTTP_OK) {
					byte[] buffer = new byte[64];
					InputStream is = connection.getInputStream();
					OutputStream response = new ByteArrayOutputStream();
					for (; ; ) {
						int count = is.read(buffer);
						if (count == -1) {
							break;
						}
						response.write(buffer, 0, count);
					}
					Log.d("LTReport report success " + response.toString());
					return;
				}
			} finally {
				connection.disconnect();
			}
			// Reached only on a non-200 code. The retry passes false, so it runs at most once. An
			// exception from the connection skips the retry and propagates to the caller.
			Log.d("LTReport fail " + event);
			if (tryAgain) {
				Log.d("LTReport report retry");
				onReport(event, param, false);
			}
		}
	}
}
