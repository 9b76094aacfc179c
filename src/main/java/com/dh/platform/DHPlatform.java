/*
 * Fronts one channel platform, loaded by the name in the dh_channelName config, behind a singleton
 * that the game calls for init, login, link, pay, logout and lifecycle events. Nearly every public
 * method first runs checkReady, which validates the config and lazily creates the channel. It then
 * forwards the call to the channel on the UI thread, wrapping the game's callback so results are
 * normalised, cached, logged and posted back through dispatchCallback. The static maps
 * loginCallbacks, payInfos and bindCallbacks each hold the request in flight to block repeat
 * calls, and they are emptied when its result arrives or when onNewIntent cancels it. A
 * CacheManager observer registered at class load sets up device ids and two log pipelines.
 * setGameUserInfo and the logout handling maintain the shared static loginGameServer and
 * gameUserInfo state.
 */
package com.dh.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dh.DALVADEXHelper;
import com.dh.api.DHApiManager;
import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.ConfigManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogAgent;
import com.dh.log.DHLogInit;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.log.base.util.DHUtils;
import com.dh.log.error.DHErrorBaseInfo;
import com.dh.log.error.DHErrorHandler;
import com.dh.log.game.DHGameBaseInfo;
import com.dh.log.game.DHGameHandler;
import com.dh.manager.PluginsManager;
import com.dh.platform.config.SdkConfig;
import com.dh.platform.service.LoginRecorder;
import com.dh.platform.service.PlatformInitializer;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.SDKCallbackBean;
import com.dh.platform.utils.DHLogcat;
import com.dh.platform.utils.engine.EngineHelper;
import com.dh.platform.utils.PlatformLoader;
import com.dh.plugin.base.platform.DHBasePlatform;
import com.dh.server.DHServer;
import com.dh.server.DHUrl;
import com.dh.update.DHUpdateManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one channel implementation in platformUnion. The instance fields belong to the singleton,
 * while request tracking, the thread pool, launch time and the in-game flag are static, so every
 * caller shares them however the class is reached.
 */
public class DHPlatform extends DHBasePlatform {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and the private
	 * constructor is not called anywhere else in this file.
	 */
	private static DHPlatform instance = new DHPlatform();

	/**
	 * Created together with the singleton and handed out by getSDKCfg as the same object; no
	 * method in this class assigns or changes it.
	 */
	private SdkConfig sdkCfg = new SdkConfig();
	//游戏回调
	private IDHSDKCallback gameCallback = null;
	//屏幕尺寸
	private DHDeviceUtils.Screen screenSize = null;

	/**
	 * singleton model to avoid effect of android system
	 * @return instance
	 */
	public static DHPlatform getInstance() {
		return instance;
	}

	//sdk init时间
	private static long launchTime = 0;
	// 执行了业务线程
	private static boolean consumeStarted = false;
	//执行线程池
	private static ExecutorService transThreadPool = null;
	//存储接口返回时间
	private static ConcurrentHashMap<String, Long> requestTakenMap = new ConcurrentHashMap<String, Long>();
	// 登录业务回调集合
	private static ConcurrentHashMap<IDHSDKCallback, String> loginCallbacks = new ConcurrentHashMap<IDHSDKCallback, String>();
	// 支付业务回调集合
	private static ConcurrentHashMap<IDHSDKCallback, DHPlatformPayInfo> payInfos = new ConcurrentHashMap<IDHSDKCallback, DHPlatformPayInfo>();
	// 绑定业务回调集合
	private static ConcurrentHashMap<IDHSDKCallback, String> bindCallbacks = new ConcurrentHashMap<IDHSDKCallback, String>();
	/**
	 * channel platform
	 */
	private IDHPlatformUnion platformUnion;

	/**
	 * Private so the eager instance above stays the only one built in this file; all behaviour
	 * lives in the overridden methods and the static members.
	 */
	private DHPlatform() {
	}

	static {
		// The observer is registered when the class loads, but its init body does no work until
		// CacheManager invokes it with a Context. Device ids and both loggers therefore exist only
		// after that call, not simply after DHPlatform is first touched.
		CacheManager.registerObserver(new CacheManager.Observer() {
			@Override
			public void init(Context context) {
				// Recorded when the observer runs, not when the class loads; getLaunchTime returns
				// 0 until this point.
				DHPlatform.launchTime = System.currentTimeMillis();
				Log.d("DHUnion", "DHPlatform static init call,"+DHPlatform.launchTime);
				// The device id is computed only once: when the cache has none, the MD5-based id
				// is stored both in CacheManager and in the HOT_SETTING shared preferences. commit
				// writes synchronously, so the value is on disk before the loggers below start
				// using it.
				String dev_id = CacheManager.getString("dev_id");
				if (TextUtils.isEmpty(dev_id)) {
					dev_id = DHDeviceUtils.getDeviceMD5(context);
					CacheManager.put("dev_id", dev_id);
					DHSPUtils.getInstance(context).getSharedPreferences(CacheManager.HOT_SETTING).edit().putString("dev_id", dev_id).commit();
				}

				// When no separate uuid is cached, it falls back to dev_id, so on a first run both
				// logger fields carry the same value.
				String dev_uuid = CacheManager.getString("dev_uuid");
				if (TextUtils.isEmpty(dev_uuid)) {
					dev_uuid = dev_id;
					CacheManager.put("dev_uuid", dev_uuid);
				}

				// dev_mac stays an empty string in a China build until the cached
				// user_perm_confirm flag reads exactly "true". Other builds read it at once, with
				// 10 passed through to getWifiMac.
				String dev_mac = "";
				if (DHAPPUtils.isChina(context)) {
					//国内包在获取用户授权同意后才获取
					if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
						dev_mac = DHDeviceUtils.getWifiMac(context, 10);
					}
				} else {
					//国际包直接获取
					dev_mac = DHDeviceUtils.getWifiMac(context, 10);
				}

				DHDeviceUtils.getStringRandom(64);

				// Builds the first log pipeline, tagged "401", with error handling, the logUrl
				// endpoint, the channel ids from cache, the device ids and a fresh random
				// 32-character session id. Its config comes from the cached "log" entry and its
				// files go to the app cache directory. Each call of this observer builds a new
				// session id.
				DHLogInit.builder().context(context).tag("401")
						.loggerType(1)
						.errorHandle(2)
						.baseInfo(DHErrorBaseInfo.class)
						.register(new DHErrorHandler())
						.url(DHUrl.queryUrl(context, "logUrl", null)).put("ad_channel", CacheManager.getString("dh_mainchannel")).put("ad_subchannel", CacheManager.getString("dh_secochannel")).put("session_id", DHDeviceUtils.getStringRandom(32)).put("dev_id", dev_id).put("dev_uuid", dev_uuid).put("dev_oaid", CacheManager.getString("dev_oaid")).put("dev_mac", dev_mac).config(CacheManager.getString("log"))
						.fileDirectory(DHUtils.getAppCacheDir(context).toString()).build();

				// The second pipeline is built inside its own try, so a failure here (for example
				// in the pack tool version query) only logs the exception's cause. The error
				// pipeline built above stays in place.
				try {
					//初始化打包工具 获取sdk版本号
					String sdk_ver = DALVADEXHelper.query("dh_packtool_version");

					// This pipeline is tagged "101" and reads its Context from DHFramework rather
					// than from the observer's argument. It stores files under getCacheDirectory.
					// String.valueOf turns a null version into the text "null" rather than
					// throwing.
					DHLogInit.builder().context(DHFramework.getInstance().getContext()).tag("101").baseInfo(DHGameBaseInfo.class).register(new DHGameHandler()).url(DHUrl.queryUrl(DHFramework.getInstance().getContext(), "trackUrl", null)).put("dev_uuid", dev_uuid).put("dev_id", dev_id).put("dev_imei", DHDeviceUtils.GetPhoneIEMI(DHFramework.getInstance().getContext())).put("sdk_ver", String.valueOf(sdk_ver)).put("ad_channel", CacheManager.getString("dh_mainchannel")).put("ad_subchannel", CacheManager.getString("dh_secochannel")).put("gps_adid", CacheManager.getString("gps_adid")).put("dev_oaid", CacheManager.getString("dev_oaid")).put("dev_mac", dev_mac).config(CacheManager.getString("track")).fileDirectory(DHPlatform.getCacheDirectory(DHFramework.getInstance().getContext())).build();
				com.dh.logsdk.log.Log.d("DHPlatform register handler finish");

				} catch (Exception e) {
					com.dh.logsdk.log.Log.e("DHPlatform init exception" + String.valueOf(e.getCause()));
				}
			}

			@Override
			public int initType() {
				return 1001;
			}
		});
	}

	public SdkConfig getSDKCfg() {
		return sdkCfg;
	}

	/**
	 * init global context
	 * @param activity
	 */
	@Override
	public void initApplication(Application application) {
		// Forwards to the channel only when checkReady passes. With a null callback, a config or
		// load failure is silent here.
		if (checkReady(application, 0, null)) {
			platformUnion.initApplication(application);
		}
	}

	/**
	 * set the param from game for sdk
	 */
	@Override
	public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
		// The raw JSON is logged before any checks, so even input that later fails to parse shows
		// up in the log.
		com.dh.logsdk.log.Log.d("type:" + type + ";gameUserInfo: " + gameUserInfo);
		//如果游戏未接入要处理的
		if (checkReady(activity, 0, null)) {
			// A JSON string that does not parse gives null. In that case only an error is logged:
			// neither the static field's new value nor the cache entry is used, and the channel is
			// not told.
			DHPlatform.gameUserInfo = DHJsonUtils.fromJson(gameUserInfo, DHPlatformGameUserInfo.class);
			if (DHPlatform.gameUserInfo == null) {
				com.dh.logsdk.log.Log.e("gameUserInfo不能为空");
			} else {
				//输出日志
				DHLogger.d("000000::SDK_CLIENT_GAME_INFO", "401", DHLogJson.Json().base("role_id", DHPlatform.gameUserInfo.getRoleId()).base("zid", DHPlatform.gameUserInfo.getZoneId()).base("sid", DHPlatform.gameUserInfo.getAreaId() + "").log(type + ":" + gameUserInfo).toJson());

				//存储用户游戏相关数据, 其它模块会用到
				CacheManager.put("gameUserInfo", gameUserInfo);

				//标记进入游戏
				if (DHPlatformGameUserInfo.LOGIN_GAME.equals(type)) {
					// Only the LOGIN_GAME type marks the player as in game, resumes the loader and
					// starts the dynamic channel query. Other types are still cached and forwarded
					// to the channel below. The flag is cleared again by handleLogoutResult or by
					// a successful logout.
					DHPlatform.loginGameServer = true;
					PlatformLoader.setPaused(false);
					PlatformLoader.startDynamicChannelQuery();
				}
				// 不区分类型
				platformUnion.setGameUserInfo(activity, type, DHPlatform.gameUserInfo);
			}
		}
	}

	/**
	 * init sdk
	 * @param activity param activity
	 * @param callback init callback
	 */
	@Override
	public void init(final Activity activity, final IDHSDKCallback callback) {
		// Uses requestCode 0, so a config or channel-load failure reaches the game as (0, 1,
		// message).
		if (checkReady(activity, 0, callback)) {
			// The size measured here is the baseline that onConfigurationChanged compares against
			// before it sends code 105.
			screenSize = DHDeviceUtils.getScreenSize(activity);
			com.dh.logsdk.log.Log.d("screenSize :"+screenSize.getWidth()+"x"+screenSize.getHeight());
			//保存游戏回调, 用于屏幕横竖屏发生变化时回传
			gameCallback = callback;
			// dh_channelName is read only for the debug log here; the channel itself was already
			// chosen by checkReady.
			DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
			final String channelName = conf.DATA.getString("dh_channelName");
			final boolean isUserBugly = conf.DATA.getBoolean("dh_use_bugly");
			com.dh.logsdk.log.Log.d(channelName != null ? channelName : "");
			// The same dh_eng check and EngineHelper.setup run again in login, pay and
			// switchAccount, so any of these calls can come first.
			boolean eng = conf.DATA.getBoolean("dh_eng");
			if (eng) {
				// 兼容Engine
				EngineHelper.setup(activity);
			}

			// The common server config is set up before the update check and the initializer
			// below, which run after it in this method.
			DHServer.getInstance().initCommonCfg(activity);

			com.dh.logsdk.log.Log.d("game call sdk init");

			// The update check is skipped when the activity's simple class name is SplashActivity
			// or VideoSplashActivity. Any exception is only printed, so init goes on to the
			// channel setup.
			try {
				String typeName = activity.getClass().getSimpleName();
				com.dh.logsdk.log.Log.d(typeName);
				if (typeName.equals("SplashActivity")||typeName.equals("VideoSplashActivity")) {
					com.dh.logsdk.log.Log.d("SplashActivity not check update");
				} else {
					com.dh.logsdk.log.Log.d("request update app");
					DHUpdateManager.updateApp(activity, null);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			//加载configmanager
			ConfigManager.initActivity(activity);

			// consumeStarted makes the pool creation and PlatformInitializer.start run once per
			// session. exit resets the flag and releases the pool, so a later init starts them
			// again.
			com.dh.logsdk.log.Log.d("isStartConsume:"+consumeStarted);
			//启动cp服务
			if (!consumeStarted) {
				//开启转发线程
				if(transThreadPool == null) {
					// A cached pool makes threads on demand and is the pool executeTransThread
					// submits to. Before it exists, executeTransThread drops commands.
					transThreadPool = Executors.newCachedThreadPool();
				}
				// A failure in start is logged through DHException, and the flag is still set
				// afterwards, so the start is not retried on the next init.
				try {
					PlatformInitializer.start(activity);
				} catch (Exception e) {
					new DHException(e).log();
				}
				//标记已启动
				consumeStarted = true;
			}

			//执行渠道初始化逻辑
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The channel keeps this callback from init on (the account SDK's heartbeat
					// reports through it), so its logout notices pass the logout handling.
					IDHSDKCallback unionCallback = new IDHSDKCallback() {
						@Override
						public void onDALVADEXResult(int requestCode, int resultCode, String resultData) {
							//登出成功情况下处理
							handleLogoutResult(requestCode,resultCode,resultData);
							dispatchCallback(activity, callback, requestCode, resultCode, resultData);
						}
					};
					// The channel's init results go through unionCallback. It runs
					// handleLogoutResult first and then posts the same values to the game's
					// callback on the UI thread.
					platformUnion.init(activity, unionCallback);
					// The extra platform created when dh_use_bugly is set gets the game's own
					// callback, not the wrapper, so its results bypass the logout handling. If
					// PlatformLoader returns null, the step is skipped.
					if (isUserBugly) {
						IDHPlatformUnion bugly = PlatformLoader.createPlatform("bugly");
						if (bugly != null) {
							bugly.init(activity, callback);
						}
					}
					//init 后 设置DHSDK 回调
					platformUnion.setDALVADEXCallback(unionCallback);
				}
			});


		}
	}

	/**
	 * Returns true only when the framework config is initialised, dh_channelName is not empty and
	 * the loaded channel's class name contains that name. Any failure is sent to a non-null
	 * callback as resultCode 1, with the caller's requestCode echoed. For example, login passes 1,
	 * so the game gets (1, 1, "init params fail") when the config is not ready.
	 */
	private boolean checkReady(Context activity, int requestCode, IDHSDKCallback callback) {
		boolean ready = false;
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
		String channelName = conf.DATA.getString("dh_channelName");
		if (!isConfigValid(conf, channelName)) {
			if (callback != null) {
				callback.onDALVADEXResult(requestCode, 1, "init params fail");
			}
		} else if (!loadPlatform(channelName)) {
			if (callback != null) {
				callback.onDALVADEXResult(requestCode, 1, "fail to init platform");
			}
		} else {
			ready = true;
		}
		return ready;
	}

	/**
	 * load the channel platform
	 * @param channelName channel name
	 * @return true:成功; false: 失败
	 */
	private boolean loadPlatform(String channelName) {
		// The channel is created once and cached. A null from PlatformLoader is not cached, so
		// creation is retried on the next call. A channel already loaded is never replaced here.
		if (platformUnion == null) {
			platformUnion = PlatformLoader.createPlatform(channelName);
		}
		// The name check is a substring test on the class name. With channel "abc", a class named
		// com.x.abc.Platform passes. If the configured name later changes, this returns false for
		// every call while the old instance stays loaded.
		return platformUnion != null && platformUnion.getClass().getName().contains(channelName);
	}

	private boolean isConfigValid(DHFramework.DHConfig conf, String channelName) {
		// Both conditions are needed: an initialised config with no channel name is treated as
		// invalid, just like an uninitialised one.
		return conf.isInit() && !DHTextUtils.isEmpty(channelName);
	}

	/**
	 * 判断是否需要限制连点,动态渠道类型(登录/绑定)消息队列中不存在("") ,支付消息队列中不存在时允许执行下一步
	 * @param functionType
	 * @return
	 */
	private boolean isMultiClick(int functionType) {
		// Type 1 checks pending logins, 2 pending payments and 3 pending binds; any other value
		// returns false. A non-empty map means an earlier request of that type has not yet
		// returned or been cancelled by onNewIntent. The caller then only logs, and its callback
		// gets no result.
		switch (functionType) {
			case 1:
				if (loginCallbacks.size() != 0) {
					return true;
				}
				break;
			case 2:
				if (payInfos.size() != 0) {
					return true;
				}
				break;
			case 3:
				if (bindCallbacks.size() != 0) {
					return true;
				}
				break;
		}
		return false;
	}

	/**
	 * 登录拦截器
	 */
	private void interceptLogin(final Activity activity, final IDHSDKCallback dalvadexCallback, final int requestCode, final int resultCode, final String result,String unique_id) {
		// Sends the channel's login result through the "login" interceptor, then normalises the
		// JSON before the game sees it. For example,
		// {"accountid":123,"logintype":2,"userinfo":"{\"n\":\"a\"}"} becomes
		// {"accountid":"123","logintype":"2","userinfo":{"n":"a"}}. A missing accountid or
		// logintype becomes an empty string.
		DHApiManager.intercept(activity, platformUnion, "login", new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String result) {
				com.dh.logsdk.log.Log.d("DHPlatform login callback:{requestCode:"+requestCode+",resultCode:"+resultCode+",resultData:"+result);
				// 处理用户渠道登录信息
				if (result == null) {
					result = "";
				}
				String accountid = "";
				// If the result is not a JSON object, the text is passed on unchanged. Only a
				// parsed object is rewritten and turned back into a string at the end.
				JSONObject o = DHJsonUtils.fromJson(result);
				if (o != null) {
					// userinfo可能不是标准json，只是用户显示信息字符串，
					if (o.has("userinfo")) {
						String userinfo = null;
						try {
							userinfo = o.getString("userinfo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 替换userinfo字段
						if (userinfo != null) {
							o.remove("userinfo");

							// A userinfo of "" or the text "null" becomes an empty object. Text
							// that does not parse as JSON loses the field entirely, because it was
							// removed before the parse attempt.
							if (!"".equals(userinfo) && !"null".equals(userinfo)) {
								try {
									JSONObject jsonObject = new JSONObject(userinfo);
									o.put("userinfo", jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONObject json = new JSONObject();
									o.put("userinfo", json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// accountid 和 logintype 类型兼容
					String logintype = "";
					// The int fallback keeps numeric ids working if getString throws. When both
					// reads fail, accountid stays "" and is written back as an empty string.
					try {
						accountid = o.getString("accountid");
					} catch (JSONException e1) {
						e1.printStackTrace();
						try {
							int accountid2 = o.getInt("accountid");
							accountid = accountid2 + "";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					try {
						o.remove("accountid");
						o.put("accountid", accountid);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// logintype follows the same rule as accountid: it is always written back as a
					// string, and it is an empty string when both reads fail.
					try {
						logintype = o.getString("logintype");
					} catch (JSONException e1) {
						e1.printStackTrace();
						try {
							int logintype2 = o.getInt("logintype");
							logintype = logintype2 + "";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					o.remove("logintype");
					try {
						o.put("logintype", logintype);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result = o.toString();
				}
				// The game receives the normalised result first. The pending login is cleared only
				// when a game callback exists. handleLoginResult then caches and logs, using the
				// same normalised text.
				if (dalvadexCallback != null) {
					dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
					//清理登录回调缓存
					loginCallbacks.clear();
				}

				// 登录结果兼容代码处理
				handleLoginResult(activity, requestCode, resultCode, result, unique_id);
			}
		}, requestCode, resultCode, result);
	}

	/**
	 * login the user count
	 * @param activity param activity
	 * @param dalvadexCallback login callback
	 */
	@Override
	public void login(final Activity activity, final IDHSDKCallback dalvadexCallback) {
		// The login flow order is checkReady with code 1, engine setup, the repeat-click guard,
		// registering the pending login and its start log, and then the channel call on the UI
		// thread.
		com.dh.logsdk.log.Log.d("login");
		if (checkReady(activity, 1, dalvadexCallback)) {
			DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
			boolean eng = conf.DATA.getBoolean("dh_eng");
			if (eng) {
				// 兼容Engine
				EngineHelper.setup(activity);
			}

			// While another login is pending, this call only logs and returns, and the game's
			// callback hears nothing.
			boolean multiClick = isMultiClick(1);
			if (multiClick) {
				Log.e("DHUnion", "login 登录禁止连点");
			} else {
				// The id is the device id followed by a random UUID, for example "abc" plus
				// "550e8400-e29b-41d4-a716-446655440000". The start log, the final login log,
				// getLoginUniqueId and an onNewIntent cancel all use it.
				final String unique_id = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
				loginCallbacks.put(dalvadexCallback, unique_id);
				DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401", DHLogJson.Json().log("login start").data("sdk_login_unique_id", unique_id).toJson());
				// When the loader enables it, logcat capture starts before the channel call and
				// stops at the first callback the channel sends back.
				final boolean logcat = PlatformLoader.isLoginLogcatEnabled();
				if (logcat) {
					DHLogcat.getInstance(). begin();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The channel gets the game's callback as its general callback before the
						// login starts, so results it sends outside this login reach the game
						// directly.
						platformUnion.setDALVADEXCallback(dalvadexCallback);
						platformUnion.login(activity, new IDHSDKCallback() {
							@Override
							public void onDALVADEXResult(int requestCode, int resultCode, String result) {
								if (logcat) {
									DHLogcat.getInstance().finish();
								}
								// Only code 1 results go through interceptLogin. Other codes from
								// the channel, such as 4 for logout, go straight to the game and
								// through handleLogoutResult.
								if (requestCode == 1) {
									DHPlatform.this.interceptLogin(activity, dalvadexCallback, requestCode, resultCode, result, unique_id);
								} else if (dalvadexCallback != null) {
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
									com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
									handleLogoutResult(requestCode,resultCode,result);
								}
							}
						});
					}
				});

			}
		}
	}

	/**
	 * 登录绑定及支付callback统一处理
	 * @param isSuccess 业务成功或失败
	 * @param eventTag 方法标记 1：login，2：pay,3:link
	 * @param result 回调数据
	 * @param sdk_login_unique_id 登录唯一标识id
	 * @param account_id 平台用户accountid
	 */
	private void recordAuthResult(boolean isSuccess, int eventTag, String result, String sdk_login_unique_id, String account_id) {
		// Maps the tag to a log event: 1 is login, 2 is pay, 3 is bind, and a bind picks its
		// success or fail name from isSuccess. Any other tag leaves methodFlag empty, and nothing
		// is logged.
		String methodFlag = "";
		String cancelEventTag = "";
		switch (eventTag) {
			case 1:
				methodFlag = "430000::SDK_CLIENT_LOGIN";
				cancelEventTag = "430001::SDK_CLIENT_LOGIN_CANCEL";
				break;
			case 2:
				methodFlag = "530000::SDK_CLIENT_PAY";
				cancelEventTag = "530004::SDK_CLIENT_PAY_CANCEL";
				break;
			case 3:
				if (isSuccess) {
					methodFlag = "430018::SDK_CLIENT_BIND_SUCCESS";
				} else {
					methodFlag = "430019::SDK_CLIENT_BIND_FAIL";
				}
				cancelEventTag = "430020::SDK_CLIENT_BIND_CANCEL";
				break;
		}

		// Every extracted field defaults to an empty string, so a result without these fields
		// still produces a log entry, just with empty values.
		if (!TextUtils.isEmpty(methodFlag)) {
			Gson gson = new Gson();
			//　是否取消
			String isCancel = null;
			//　异常code码
			String errorCode = "";
			//　异常信息
			String errorMsg = "";
			// 用户下单数据
			String oriPayInfo = "";
			// 用户标记sdk下单唯一id
			String sdkClientOrder = "";
			// 服务端订单号
			String sdkServerOrder = "";
			// cp自定义参数
			String cpMemo = "";
			// 动态渠道类型
			String channelType = "";
			// When the parsed bean's isCancel reads "true", the cancel event name replaces the
			// normal one. This is how onNewIntent cancels are logged as cancels rather than
			// failures.
			try {
				SDKCallbackBean sdkCallbackBean = gson.fromJson(result, SDKCallbackBean.class);
				isCancel = sdkCallbackBean.getIsCancel();
				if (!TextUtils.isEmpty(isCancel) && isCancel.equals("true")) {
					methodFlag = cancelEventTag;
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getErrCode())) {
					errorCode = sdkCallbackBean.getErrCode();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getErrMsg())) {
					errorMsg = sdkCallbackBean.getErrMsg();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getOriPayInfo())) {
					oriPayInfo = sdkCallbackBean.getOriPayInfo();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getSdkClientOrder())) {
					sdkClientOrder = sdkCallbackBean.getSdkClientOrder();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getSdkServerOrder())) {
					sdkServerOrder = sdkCallbackBean.getSdkServerOrder();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getCpMemo())) {
					cpMemo = sdkCallbackBean.getCpMemo();
				}
				if (!TextUtils.isEmpty(sdkCallbackBean.getChannelType())) {
					channelType = sdkCallbackBean.getChannelType();
				}
			} catch (Exception e) {
				// If Gson cannot map the result (plain text, or null, which gives a null bean),
				// only channel_type is taken from a plain JSON parse. The other fields stay empty,
				// and if that parse fails too, every field is empty.
				com.dh.logsdk.log.Log.e("DHPlatform handleUploadErrorLog exception: " + e.toString());
				try {
					JSONObject resultObj = new JSONObject(result);
					if (resultObj.has("channel_type")) {
						channelType = resultObj.getString("channel_type");
					}
				} catch (Exception e1) {
					com.dh.logsdk.log.Log.e("DHPlatform handleUploadErrorLog exception: " + e.toString());
				}
			}
			com.dh.logsdk.log.Log.d("DHPlatform uploadSDKResultToLog ori:" + "errorCode:" + errorCode + "," + "errorMsg:" + errorMsg + "," + "oriPayInfo:" + oriPayInfo + "," + "sdkClientOrder:" + sdkClientOrder + "," + "sdkServerOrder:" + sdkServerOrder + "," + "cpMemo:" + cpMemo + "," + "channelType:" + channelType);
			// Failures are logged at error level with error_code and error_msg added. A login
			// success also carries account_id as a base field. The bind branches store the given
			// unique id under sdk_bind_unique_id.
			switch (eventTag) {
				case 1:
					if (isSuccess) {
						DHLogger.d(methodFlag, "401", DHLogJson.Json().log(result).base("account_id", account_id).data("sdk_login_unique_id", sdk_login_unique_id).data("channel_type", channelType).toJson());
					} else {
						DHLogger.e(methodFlag, "401", DHLogJson.Json().log(result).data("sdk_login_unique_id", sdk_login_unique_id).data("channel_type", channelType).data("error_code", errorCode).data("error_msg", errorMsg).toJson());
					}
					break;
				case 2:
					if (isSuccess) {
						DHLogger.d(methodFlag, "401", DHLogJson.Json().log(result).data("ori_pay_info", oriPayInfo).data("sdk_client_order", sdkClientOrder).data("sdk_server_order", sdkServerOrder).data("channel_type", channelType).data("cp_memo", cpMemo).toJson());
					} else {
						DHLogger.e(methodFlag, "401", DHLogJson.Json().log(result).data("ori_pay_info", oriPayInfo).data("sdk_client_order", sdkClientOrder).data("sdk_server_order", sdkServerOrder).data("channel_type", channelType).data("cp_memo", cpMemo).data("error_code", errorCode).data("error_msg", errorMsg).toJson());
					}
					break;
				case 3:
					if (isSuccess) {
						DHLogger.d(methodFlag, "401", DHLogJson.Json().log(result).data("sdk_bind_unique_id", sdk_login_unique_id).data("channel_type", channelType).toJson());
					} else {
						DHLogger.e(methodFlag, "401", DHLogJson.Json().log(result).data("sdk_bind_unique_id", sdk_login_unique_id).data("channel_type", channelType).data("error_code", errorCode).data("error_msg", errorMsg).toJson());
					}
					break;
			}
		}
	}

	/**
	 *
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param result
	 * @param sdk_login_unique_id sdk侧生成用于标识用户登录
	 */
	private void handleLoginResult(Activity activity, int requestCode, int resultCode, String result, String sdk_login_unique_id) {
		// Runs after the game already has its callback, so nothing here can change what the game
		// received. Every exception is caught and logged at the end.
		try {
			if (DHAPPUtils.isChina(activity)) {
				if ("true".equals(CacheManager.getString("user_perm_confirm"))) {
					// 获取mac
					DHDeviceUtils.getWifiMac(activity, 10);
				}
			} else {
				DHDeviceUtils.getWifiMac(activity, 10);
			}

			// A non-zero resultCode with requestCode 1 is logged as a login failure or cancel. Success
			// stores account fields in the cache for other modules.
			if (resultCode != 0) {
				if (requestCode == 1) {
					recordAuthResult(false, 1, result, sdk_login_unique_id, null);
				}
			} else {
				// 处理用户渠道登录信息
				String accountid = "";
				// All four values start as empty strings and stay so when the result is not a JSON
				// object, so a success with unparsable data clears the cached account fields.
				String account = "";
				String token = "";
				String logintype = "";
				JSONObject o = DHJsonUtils.fromJson(result);
				if (o != null) {
					// userinfo可能不是标准json，只是用户显示信息字符串，
					if (o.has("userinfo")) {
						String userinfo = null;
						try {
							userinfo = o.getString("userinfo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 替换userinfo字段
						if (userinfo != null) {
							o.remove("userinfo");

							if (!"".equals(userinfo) && !"null".equals(userinfo)) {
								try {
									JSONObject jsonObject = new JSONObject(userinfo);
									o.put("userinfo", jsonObject);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								try {
									JSONObject json = new JSONObject();
									o.put("userinfo", json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
					// 移除accountview字段
					o.remove("accountview");
					// The parsed object is only read from here on. The result string passed to
					// LoginRecorder and the log is not rebuilt from it, so the accountview removal
					// does not reach them.
					try {
						accountid = o.getString("accountid");
					} catch (JSONException e1) {
						e1.printStackTrace();

						try {
							int accountid2 = o.getInt("accountid");
							accountid = accountid2 + "";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// account, token and logintype are read in one try. If "account" is missing,
					// token and logintype stay empty even when present, because the later reads
					// are skipped.
					o.remove("accountid");
					try {
						o.put("accountid", accountid);
						account = o.getString("account");
						token = o.getString("token");
						logintype = o.getString("logintype");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}

				// 存储用户渠道信息
				CacheManager.put("accountid", accountid);
				// These values overwrite the cache on every successful login, including with empty
				// strings when the fields were missing.
				CacheManager.put("account", account);
				CacheManager.put("logintype", logintype);
				CacheManager.put("token", token);

				// The stored count defaults to 1 and is sent as verify_type. After the first
				// reported login it is saved as 2, and this method never changes it again. So the
				// first login sends "1" and each later one sends "2".
				int login_count = DHSPUtils.getInstance(activity).getInt("login_count", 1);
				Map<String, Object> properties = new HashMap<>();
				properties.put("track_platform", "acmegames");
				properties.put("account_id", accountid);
				properties.put("account_name", account);
				properties.put("account_type", CacheManager.getString("login_channelId"));
				properties.put("verify_type", String.valueOf(login_count));
				if (login_count == 1) {
					login_count += 1;
					DHSPUtils.getInstance(activity).setInt("login_count", login_count);
				}

				// 上报登录统计事件
				DALVADEXHelper.getInstance().getAnalysis().trackEvent(activity, "account_login", properties);

				// Records the raw result, not the normalised object, after the analytics event and
				// before the success log.
				LoginRecorder.record(activity, result);

				recordAuthResult(true, 1, result, sdk_login_unique_id, accountid);

				//动态渠道处理
				int dh_channelId_default = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_channelId");
				// dh_mode defaults to 1. Only in that mode is the login channel updated to the
				// configured dh_channelId.
				int dh_mode = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_mode", 1);
				if (dh_mode == 1) {
					PlatformLoader.updateLoginChannel(activity, dh_channelId_default);
				}
				com.dh.logsdk.log.Log.d("当前登录的渠道ID:" + PlatformLoader.getLoginChannelId(activity));
			}
		} catch (Exception e) {
			Log.e("DHUnion", "handlerLoginResult exception:" + e.toString());
		}
	}

	@Override
	public void login(final Activity activity, final String channelName, final IDHSDKCallback dalvadexCallback) {
		// Works like the one-argument login but passes channelName to the channel and runs neither
		// the engine setup nor the logcat capture.
		if (checkReady(activity, 1, dalvadexCallback)) {
			boolean multiClick = isMultiClick(1);
			if (multiClick) {
				Log.e("DHUnion", "login 登录禁止连点");
			} else {
				final String unique_id = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
				loginCallbacks.put(dalvadexCallback, unique_id);
				DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401", DHLogJson.Json().log("login start").data("sdk_login_unique_id", unique_id).toJson());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						platformUnion.setDALVADEXCallback(dalvadexCallback);
						platformUnion.login(activity, channelName, new IDHSDKCallback() {
							@Override
							public void onDALVADEXResult(int requestCode, int resultCode, String result) {
								if (requestCode == 1) {
									DHPlatform.this.interceptLogin(activity, dalvadexCallback, requestCode, resultCode, result, unique_id);
								} else if (dalvadexCallback != null) {
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
									com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
									//处理登出通知业务
									handleLogoutResult(requestCode,resultCode,result);
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * logout business
	 * @param activity param activity
	 * @param dalvadexCallback logout param callback
	 */
	@Override
	public void logout(final Activity activity, final IDHSDKCallback dalvadexCallback) {
		// Uses code 4 for a failed readiness check, the same code the channel uses for a logout
		// result.
		if (checkReady(activity, 4, dalvadexCallback)) {
			DHLogger.d("430021::SDK_CLIENT_LOGOUT", "401", DHLogJson.Json().log("logout").toJson());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.setDALVADEXCallback(dalvadexCallback);
					platformUnion.logout(activity, new IDHSDKCallback() {
						@Override
						public void onDALVADEXResult(int requestCode, int resultCode, String result) {
							// Only a successful code 4 clears the saved linked info and the
							// in-game flag. The game gets every result either way.
							if (requestCode == 4 && resultCode == 0) {
								PlatformLoader.saveLinkedInfo(activity, "");
								DHPlatform.loginGameServer = false;
							}
							dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
						}
					});
				}
			});
		}
	}

	/**
	 * clear the login data, avoid the auto login
	 * @param activity param context
	 * @return true:成功; false: 失败
	 */
	@Override
	public boolean clearLogin(Activity activity) {
		// Skips checkReady and delegates to PlatformLoader, so it works even before a channel is
		// loaded.
		com.dh.logsdk.log.Log.d("clearLogin");
		return PlatformLoader.clearLogin(activity);
	}

	/**
	 * 检测用户是否完成实名,完成后直接返回回调结果
	 * @param activity
	 * @param callback
	 */
	@Override
	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		// Without a loaded channel this does nothing, and the callback is never called.
		if (platformUnion != null) {
			platformUnion.checkRealName(activity, callback);
		}
	}

	/**
	 * 调用渠道实名认证界面
	 * @param activity
	 * @param callback
	 */
	@Override
	public void realNameAuth(final Activity activity, final IDHSDKCallback callback) {
		com.dh.logsdk.log.Log.d("realNameAuth");
		// Code 22 is used only for readiness failures; the channel gets the game's callback
		// directly.
		if (checkReady(activity, 22, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.realNameAuth(activity, callback);
				}
			});
		}
	}

	/**
	 * 调用渠道绑定
	 * @param activity
	 * @param channelName 渠道名称
	 * @param dalvadexCallback
	 */
	@Override
	public void link(final Activity activity, final String channelName, final IDHSDKCallback dalvadexCallback) {
		com.dh.logsdk.log.Log.d("link");
		// A bind uses code 23, with the same guard and id scheme as login but tracked in
		// bindCallbacks.
		if (checkReady(activity, 23, dalvadexCallback)) {
			boolean multiClick = isMultiClick(3);
			if (multiClick) {
				Log.e("DHUnion", "bind 绑定禁止连点");
			} else {
				final String unique_id = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
				bindCallbacks.put(dalvadexCallback, unique_id);
				DHLogger.d("430013::SDK_CLIENT_BIND_START", "401", DHLogJson.Json().log("bind start").data("sdk_bind_unique_id", unique_id).toJson());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						platformUnion.setDALVADEXCallback(dalvadexCallback);
						platformUnion.link(activity, channelName, new IDHSDKCallback() {
							@Override
							public void onDALVADEXResult(int requestCode, int resultCode, String result) {
								// Any code 23 result clears the pending bind before anything else,
								// so a new bind can start even if the logging below fails.
								if (requestCode == 23) {
									bindCallbacks.clear();
									// recordBindResult logs an adjusted copy of the result; the
									// game still receives the channel's original text.
									if (resultCode == 0) {
										// Linked info is saved only on success. Logout (requestCode 4,
										// resultCode 0) saves "" to drop it.
										PlatformLoader.saveLinkedInfo(activity, result);
										recordBindResult(true, unique_id, result);
									} else {
										recordBindResult(false, unique_id, result);
									}
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
								} else if( dalvadexCallback != null) {
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
									com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
									//处理登出通知业务
									handleLogoutResult(requestCode,resultCode,result);
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Makes sure the logged bind result carries the bind id, filling it in when the bean has none.
	 * If Gson cannot read the result (for example the text "network error"), a new bean holds the
	 * id, and on failure also the raw text as errMsg. The copy is then logged under tag 3.
	 */
	private void recordBindResult( boolean isSuccess, String unique_id, String result) {
		Gson gson = new Gson();
		try {
			SDKCallbackBean sdkCallbackBean = gson.fromJson(result, SDKCallbackBean.class);
			//未标记绑定id时补上,用于标识单请求业务全链
			String sdkBindUniqueId = sdkCallbackBean.getSdkBindUniqueId();
			if (TextUtils.isEmpty(sdkBindUniqueId)) {
				sdkCallbackBean.setSdkBindUniqueId(unique_id);
			}
			// A result that parses is serialised again from the bean, so only fields that
			// SDKCallbackBean maps survive into the log.
			result = gson.toJson(sdkCallbackBean);
		} catch (Exception e) {
			SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
			//纠正异常错误码
			if (!isSuccess) {
				sdkCallbackBean.setErrMsg(result);
			}
			sdkCallbackBean.setSdkBindUniqueId(unique_id);
			result = gson.toJson(sdkCallbackBean);
		}
		recordAuthResult(isSuccess, 3, result, unique_id, null);
	}

	/**
	 * 查询已绑定或关联信息
	 * @param activity
	 * @param callback
	 */
	@Override
	public void queryLinkedInfo(final Activity activity, IDHSDKCallback callback) {
		com.dh.logsdk.log.Log.d("queryLinkedInfo");
		// Code 24 is used for readiness failures; the channel's answer goes straight to the game's
		// callback without wrapping.
		if (checkReady(activity, 24, callback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.queryLinkedInfo(activity, callback);
				}
			});
		}
	}

	/**
	 * 唤起渠道绑定界面
	 * @param activity
	 * @param dalvadexCallback
	 */
	@Override
	public void link(final Activity activity, final IDHSDKCallback dalvadexCallback) {
		com.dh.logsdk.log.Log.d("link");
		// Same flow as the link with a channel name, except that the channel chooses the bind
		// target and the raw callback values are logged first.
		if (checkReady(activity, 23, dalvadexCallback)) {
			boolean multiClick = isMultiClick(3);
			if (multiClick) {
				Log.e("DHUnion", "bind 绑定禁止连点");
			} else {
				final String unique_id = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
				bindCallbacks.put(dalvadexCallback, unique_id);
				DHLogger.d("430013::SDK_CLIENT_BIND_START", "401", DHLogJson.Json().log("bind start").data("sdk_bind_unique_id", unique_id).toJson());
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						platformUnion.setDALVADEXCallback(dalvadexCallback);
						platformUnion.link(activity, new IDHSDKCallback() {
							@Override
							public void onDALVADEXResult(int requestCode, int resultCode, String result) {
								com.dh.logsdk.log.Log.d("DHPlatform link callback:{requestCode:"+requestCode+",resultCode:"+resultCode+",resultData:"+result);
								// The same code 23 handling as the named link: clear, save on
								// success, log the result and dispatch.
								if (requestCode == 23) {
									bindCallbacks.clear();
									if (resultCode == 0) {
										PlatformLoader.saveLinkedInfo(activity, result);
										recordBindResult(true, unique_id, result);
									} else {
										recordBindResult(false, unique_id, result);
									}
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
								} else if( dalvadexCallback != null) {
									dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
									com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
									//处理登出通知业务
									handleLogoutResult(requestCode,resultCode,result);
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * try to call the usercenter
	 * @param activity param activity
	 */
	@Override
	public void openUserCenter(final Activity activity) {
		com.dh.logsdk.log.Log.d("openUserCenter");
		// There is no checkReady here, so platformUnion must already have been loaded by an
		// earlier call such as init.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.openUserCenter(activity);
			}
		});
	}

	/**
	 * show the float icon
	 * @param activity param activity
	 */
	@Override
	public void showFloat(final Activity activity) {
		// Like openUserCenter, this relies on an earlier checkReady having loaded platformUnion.
		com.dh.logsdk.log.Log.d("showFloat");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.showFloat(activity);
			}
		});
	}

	/**
	 * hide the float icon
	 * @param activity param activity
	 */
	@Override
	public void hideFloat(final Activity activity) {
		// Same precondition as showFloat: platformUnion must already be loaded.
		com.dh.logsdk.log.Log.d("hideFloat");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUnion.hideFloat(activity);
			}
		});
	}

	/**
	 * 从渠道查询SKU信息和有效性
	 * @param skuArr 目标SKU列表
	 * @param dalvadexCallback 查询任务回调, 处理失败
	 */
	@Override
	public void querySkus(final Activity activity, final ArrayList<String> skuArr, final IDHSDKCallback dalvadexCallback) {
		com.dh.logsdk.log.Log.d("querySkus:" + skuArr);
		// Code 20 marks SKU queries. A readiness failure reaches the game as (20, 1, message).
		if (checkReady(activity, 20, dalvadexCallback)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.querySkus(activity, skuArr, new IDHSDKCallback() {
						@Override
						public void onDALVADEXResult(int requestCode, int resultCode, String result) {
							//统计查询结果
							if (requestCode == 20) {
								// The game gets the result before the failure event is recorded. A
								// failed query also sends an Event_Pay event carrying the result
								// and the requested list.
								dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
								if (resultCode != 0) {
									DHLogAgent.getInstance(). onEvent(activity, "Event_Pay", "querySkus", "fail:" + result + ", raw list:" + String.valueOf(skuArr));
								}
							} else if( dalvadexCallback != null) {
								dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
								com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
								//处理登出通知业务
								handleLogoutResult(requestCode,resultCode,result);
							}
						}
					});
				}
			});
		}
	}

	private void dispatchCallback(final Activity activity, final IDHSDKCallback callback, final int requestCode, final int resultCode, final String result) {
		// A null activity or callback drops the result silently. runOnUiThread runs the call at
		// once when already on the UI thread and posts it otherwise.
		if (activity != null && callback != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callback.onDALVADEXResult(requestCode, resultCode, result);
				}
			});

		}
	}

	/**
	 * start pay process
	 * @param activity activity param
	 * @param payInfo pay note
	 * @param dalvadexCallback callback
	 */
	@Override
	public void pay(final Activity activity, final String payInfo, final IDHSDKCallback dalvadexCallback) {
		com.dh.logsdk.log.Log.d("payInfo: " + payInfo);
		// The pay flow order is checkReady with code 2, engine setup, the openPay switch, parsing,
		// order creation, the repeat guard, and then the China or non-China path.
		if (checkReady(activity, 2, dalvadexCallback)) {
			DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
			boolean eng = conf.DATA.getBoolean("dh_eng");
			if (eng) {
				// 兼容Engine
				EngineHelper.setup(activity);
			}

			// A cached openPay of exactly "0" rejects every payment with (2, 1, message); any
			// other value, including none, lets it go on.
			String openPay = CacheManager.getString("openPay");
			com.dh.logsdk.log.Log.d("openPay:" + openPay);
			if ("0".equals(openPay)) {
				com.dh.logsdk.log.Log.d("支付功能已屏蔽");
				dispatchCallback(activity, dalvadexCallback, 2, 1, "支付功能已屏蔽");
			} else {

				// A payInfo that does not parse fails with (2, 1, "payInfo is null") before any
				// order id is made.
				DHPlatformPayInfo dhPlatformPayInfo = DHJsonUtils.fromJson(payInfo, DHPlatformPayInfo.class);
				if (dhPlatformPayInfo == null) {
					dispatchCallback(activity, dalvadexCallback, 2, 1, "payInfo is null");
				} else {
					//付费时生成sdk订单号
					String dev_id = CacheManager.getString("dev_id");
					// The client order id has the same shape as the login id: the device id
					// followed by a random UUID. It is stored in the pay info before
					// serialisation, so both the logs and the interceptor's payload carry it.
					final String sdkOrder = dev_id + UUID.randomUUID().toString();
					dhPlatformPayInfo.setSdkClientOrder(sdkOrder);
					final String finalPayInfoString = new Gson().toJson(dhPlatformPayInfo);

					// The guard comes after the order id is made, so a blocked repeat still
					// generates an id, which is then not used.
					boolean multiClick = isMultiClick(2);
					if (multiClick) {
						Log.e("DHUnion", "pay 支付禁止连点");
					} else {
						// The pending entry is added before validation, and each rejection below
						// removes it again so that the guard does not stay set.
						payInfos.put(dalvadexCallback, dhPlatformPayInfo);
						// China builds check, in order: areaId not 0, roleId not empty, currency
						// not empty, then uid not empty and price above 0. For example, a price of
						// 0 passes the first three checks and fails at the final else.
						if (DHAPPUtils.isChina(activity)) {
							if (dhPlatformPayInfo != null && dhPlatformPayInfo.getAreaId() == 0) {
								dispatchCallback(activity, dalvadexCallback, 2, 1, "fail to get pay info");
								com.dh.logsdk.log.Log.e("payinfo : areaId error");
								payInfos.remove(dalvadexCallback);
								return;
							}

							if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getRoleId())) {
								dispatchCallback(activity, dalvadexCallback, 2, 1, "fail to get pay info");
								com.dh.logsdk.log.Log.e("payinfo : roleId error");
								payInfos.remove(dalvadexCallback);
								return;
							}

							if (dhPlatformPayInfo != null && TextUtils.isEmpty(dhPlatformPayInfo.getCurrency())) {
								dispatchCallback(activity, dalvadexCallback, 2, 1, "fail to get pay info");
								com.dh.logsdk.log.Log.e("payinfo : currency error");
								payInfos.remove(dalvadexCallback);
								return;
							}

							if (dhPlatformPayInfo != null && !DHTextUtils.isEmpty(dhPlatformPayInfo.getUid()) && dhPlatformPayInfo.getPrice() > 0) {
								logPayStart(dhPlatformPayInfo);
								final boolean logcat = PlatformLoader.isPayLogcatEnabled();
								if (logcat) {
									DHLogcat.getInstance(). begin();
								}
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										platformUnion.setDALVADEXCallback(dalvadexCallback);
										// China builds call the channel directly with the parsed
										// pay info rather than with the serialised string.
										platformUnion.pay(activity, dhPlatformPayInfo, new IDHSDKCallback() {
											@Override
											public void onDALVADEXResult(int requestCode, int resultCode, String result) {
												if (logcat) {
													DHLogcat.getInstance().finish();
												}
												//业务回调
												if (requestCode == 2) {
													// The pending payment is cleared only when a game
													// callback exists. handlePayResult runs for every
													// code 2 result.
													if (dalvadexCallback != null) {
														dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
														com.dh.logsdk.log.Log.d("支付结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
														//清理回调
														payInfos.clear();
													}
													handlePayResult(activity, dhPlatformPayInfo, requestCode, resultCode, result);
												} else if (dalvadexCallback != null) {
													dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
													com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
													//处理登出通知业务
													handleLogoutResult(requestCode,resultCode,result);
												}
											}
										});
									}
								});
							} else {
								dispatchCallback(activity, dalvadexCallback, 2, 1, "fail to get pay info");
								payInfos.remove(dalvadexCallback);
							}
						} else {

							// Non-China builds skip the field checks entirely and go straight to
							// the start log and the interceptor.
							logPayStart(dhPlatformPayInfo);
							final boolean logcat = PlatformLoader.isPayLogcatEnabled();
							if (logcat) {
								DHLogcat.getInstance(). begin();
							}
							// Outside China the pay request goes through the API interceptor with
							// requestCode 2 and resultCode 0, instead of calling the channel directly.
							DHApiManager.intercept(activity, platformUnion, "pay", new IDHSDKCallback() {
								@Override
								public void onDALVADEXResult(int requestCode, int resultCode, String result) {
									if (logcat) {
										DHLogcat.getInstance().finish();
									}
									//业务回调
									if (requestCode == 2) {
										if (dalvadexCallback != null) {
											dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
											com.dh.logsdk.log.Log.d("支付结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
											//清理回调
											payInfos.clear();
										}
										handlePayResult(activity, dhPlatformPayInfo, requestCode, resultCode, result);
									}else if (dalvadexCallback != null) {
										dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
										com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
										//处理登出通知业务
										handleLogoutResult(requestCode,resultCode,result);
									}
								}
							}, 2, 0, finalPayInfoString);
						}
					}
				}
			}
		}
	}

	/**
	 * Logs the serialised pay info both in the message and as ori_pay_info, together with the
	 * client order id and the game's memo, before the channel is called.
	 */
	private void logPayStart(DHPlatformPayInfo dhPlatformPayInfo) {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(dhPlatformPayInfo);
		DHLogger.d("530001::SDK_CLIENT_PAY_START", "401", DHLogJson.Json().log("pay start," + jsonStr).data("ori_pay_info", jsonStr).data("sdk_client_order", dhPlatformPayInfo.getSdkClientOrder()).data("cp_memo",dhPlatformPayInfo.getMemo()).toJson());
	}

	private void handlePayResult(final Activity activity, DHPlatformPayInfo dhPlatformPayInfo, int requestCode, int resultCode, String result) {
		// Acts only on code 2 with a pay info. On success it caches pay_amount as price times
		// quantity, so a price of 600 with quantity 2 gives "1200", and currency_unit as "100".
		// Then it sends a pay analytics event and logs the result. On failure it logs with error
		// fields.
		Gson gson = new Gson();
		//　是否不为空
		if (requestCode == 2 && dhPlatformPayInfo != null) {
			//　支付失败,记录该次充值记录
			if (resultCode != 0) {
				// When Gson cannot read a failed result, the logged result is replaced by a bean
				// with the raw text as errMsg plus the pay info, order ids and memo.
				try {
					SDKCallbackBean sdkCallbackBean = gson.fromJson(result, SDKCallbackBean.class);
				} catch (Exception e) {
					SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
					//纠正异常错误码
					sdkCallbackBean.setErrMsg(result);
					sdkCallbackBean.setOriPayInfo(gson.toJson(dhPlatformPayInfo));
					sdkCallbackBean.setSdkClientOrder(dhPlatformPayInfo.getSdkClientOrder());
					sdkCallbackBean.setCpMemo(dhPlatformPayInfo.getMemo());
					sdkCallbackBean.setSdkServerOrder(dhPlatformPayInfo.getDhorder());
					result = gson.toJson(sdkCallbackBean);
				}
				recordAuthResult(false, 2, result, null, null);
			}
			// 支付成功时，进行统计
			else {
				//记录支付金额
				CacheManager.put("pay_amount", String.valueOf(dhPlatformPayInfo.getPrice() * dhPlatformPayInfo.getProNum()));
				//记录币种类型
				CacheManager.put("currency_type", dhPlatformPayInfo.getCurrency());
				//记录币种单位
				CacheManager.put("currency_unit", String.valueOf(100));

				// 获取游戏侧用户信息，新增渠道支付行为的实际充值
				String gameUserInfo = CacheManager.getString("gameUserInfo");
				// The analytics event needs game user info cached by setGameUserInfo. Without it,
				// or if the cached text does not parse, only the log below is written.
				if (!TextUtils.isEmpty(gameUserInfo)) {
					DHPlatformGameUserInfo dhPlatformGameUserInfo = DHJsonUtils.fromJson(gameUserInfo, DHPlatformGameUserInfo.class);
					if (dhPlatformGameUserInfo != null) {
						Map<String, Object> properties = new HashMap<>();
						properties.put("track_platform", "acmegames");
						properties.put("pay_channel", CacheManager.getString("dh_channelId"));
						properties.put("pay_time", DHDeviceUtils.getCurrentDate());
						properties.put("order_id", CacheManager.getString("orderId"));
						properties.put("pay_type", "");
						properties.put("pay_amount", String.valueOf(dhPlatformPayInfo.getPrice() * dhPlatformPayInfo.getProNum()));
						properties.put("currency_type", dhPlatformPayInfo.getCurrency());
						properties.put("zid", String.valueOf(dhPlatformGameUserInfo.getAreaId()));
						properties.put("role_id", String.valueOf(dhPlatformGameUserInfo.getRoleId()));
						properties.put("user_id", dhPlatformPayInfo.getUid());
						properties.put("item_id", dhPlatformPayInfo.getProId());
						properties.put("role_level ", String.valueOf(dhPlatformGameUserInfo.getRoleLevel()));
						properties.put("vip_level", String.valueOf(dhPlatformGameUserInfo.getRoleVipLevel()));

						DALVADEXHelper.getInstance().getAnalysis().trackEvent(activity, "pay", properties);
					}
				}

				// When the result is not readable by Gson, it is replaced by a bean JSON carrying
				// the serialised pay info before the success log.
				try {
					SDKCallbackBean sdkCallbackBean = gson.fromJson(result, SDKCallbackBean.class);
				} catch (Exception e) {
					SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
					//纠正异常错误码
					sdkCallbackBean.setOriPayInfo(gson.toJson(dhPlatformPayInfo));
					result = gson.toJson(sdkCallbackBean);
				}
				try {
					SDKCallbackBean sdkCallbackBean = gson.fromJson(result, SDKCallbackBean.class);
				} catch (Exception e) {
					SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
					//纠正异常错误码
					sdkCallbackBean.setOriPayInfo(gson.toJson(dhPlatformPayInfo));
					sdkCallbackBean.setSdkClientOrder(dhPlatformPayInfo.getSdkClientOrder());
					sdkCallbackBean.setCpMemo(dhPlatformPayInfo.getMemo());
					sdkCallbackBean.setSdkServerOrder(dhPlatformPayInfo.getDhorder());
					result = gson.toJson(sdkCallbackBean);
				}
				recordAuthResult(true, 2, result, null, null);
			}
		}
	}

	/**
	 * clear the login information and exit the game
	 * @param activity param activity
	 * @param dalvadexCallback exit callback
	 */
	@Override
	public void exit(final Activity activity, final IDHSDKCallback dalvadexCallback) {
		// The pool is released and the flag reset before checkReady, so even a failed exit check
		// stops background work, and the next init restarts it.
		consumeStarted = false;
		releaseTransThreadPool();
		com.dh.logsdk.log.Log.d("shut down trans thread pool");
		if (checkReady(activity, 3, dalvadexCallback)) {
			com.dh.logsdk.log.Log.v("exit");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					platformUnion.exit(activity, dalvadexCallback);
				}
			});
		}
	}

	/**
	 * execute the thread
	 * @param cmd param cmd
	 */
	public void executeTransThread(Runnable cmd) {
		// A command is dropped when the pool is absent, that is before the first init or after
		// exit.
		if(transThreadPool != null && !transThreadPool.isTerminated()) {
			transThreadPool.execute(cmd);
		}
	}

	/**
	 * close the thread pool
	 */
	public void releaseTransThreadPool() {
		if(transThreadPool != null) {
			// shutdownNow interrupts running tasks and discards queued ones. Nulling the field
			// makes the next init build a fresh pool.
			transThreadPool.shutdownNow();
			transThreadPool = null;
		}
	}
	/**
	 * android activity lifecycle callbacks
	 */
	@Override
	public void onCreate(Activity activity) {
		// The lifecycle methods use checkReady with code 0 and no callback, so each one is skipped
		// silently until the config is valid and the channel loads.
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.d("DHPlatform onCreate");
			platformUnion.onCreate(activity);
		}
	}

	/**
	 * android activity lifecycle callbacks
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.d("DHPlatform onCreate Bundle");
			platformUnion.onCreate(activity, savedInstanceState);
		}
	}

	/**
	 * android activity lifecycle callbacks
	 */
	@Override
	public void onStart(Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onStart");
			platformUnion.onStart(activity);
		}
	}

	/**
	 * android activity lifecycle callbacks
	 */
	@Override
	public void onResume(final Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onResume");
			DHLogger.d("120001::SDK_CLIENT_ANDROID_ONRESUME", "401", DHLogJson.Json().log("onResume").toJson());
			platformUnion.onResume(activity);
			// The loader is unpaused only after the channel's own onResume, matching
			// setGameUserInfo's unpause on entering the game.
			PlatformLoader.setPaused(false);
		}
	}

	/**
	 * android activity lifecycle callbacks
	 */
	@Override
	public void onPause(final Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onPause");
			// In onPause the loader is paused before the channel is told, the reverse of the order
			// in onResume.
			PlatformLoader.setPaused(true);
			DHLogger.d("120002::SDK_CLIENT_ANDROID_ONPAUSE", "401", DHLogJson.Json().log("onRause").toJson());
			platformUnion.onPause(activity);
		}
	}

	/**
	 * android activity lifecycle callback
	 */
	@Override
	public void onStop(Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onStop");
			platformUnion.onStop(activity);
		}
	}

	/**
	 * android activity lifecycle callback
	 */
	@Override
	public void onDestroy(Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onDestroy");
			platformUnion.onDestroy(activity);
		}
	}

	/**
	 * android activity lifecycle callback
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onActivityResult, requestCode:" + requestCode + ", resultCode" + resultCode + ", data:" + data);
			platformUnion.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[]
			permissions, int[] grantResults) {
		// This call skips checkReady, so platformUnion must already be loaded.
		platformUnion.onRequestPermissionsResult(activity, requestCode,
				permissions, grantResults);
	}

	/**
	 * android activity lifecycle callback
	 */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		if (checkReady(activity, 0, null)) {
			// The channel handles the intent first, and only then are any pending login, bind or
			// payment cancelled.
			platformUnion.onNewIntent(activity, intent);
			handleNewIntent(intent);
		}
	}

	// 取消进行中的登录/绑定/支付业务
	private void handleNewIntent(Intent intent) {
		// For each map holding exactly one pending request, this calls the game's callback
		// directly on the current thread with (1, 1), (23, 1) or (2, 1), logs a cancel event and
		// empties the map. The shared bean has isCancel "true", so recordAuthResult picks each
		// cancel event name. An exception stops the remaining steps.
		try {
			// 获取Intent的Flag
			if (intent != null) {
				int currentFlag = intent.getFlags();
				com.dh.logsdk.log.Log.v("onNewIntent currentFlag:" + currentFlag);
			}
			com.dh.logsdk.log.Log.d("触发了onNewIntent");
			SDKCallbackBean sdkCallbackBean = new SDKCallbackBean();
			sdkCallbackBean.setIsCancel("true");
			sdkCallbackBean.setErrMsg("onNewIntent 取消");
			Gson gson = new Gson();
			// Exactly one entry is required; an empty map is skipped. A login and a payment that
			// are both pending are both cancelled.
			if (loginCallbacks.size() == 1) {
				com.dh.logsdk.log.Log.d("触发了onNewIntent login强制取消");
				Map.Entry<IDHSDKCallback, String> entry = loginCallbacks.entrySet().iterator().next();
				IDHSDKCallback dalvadexCallback = entry.getKey();
				String unique_id = entry.getValue();
				dalvadexCallback.onDALVADEXResult(1, 1, "onNewIntent 取消");
				String result = gson.toJson(sdkCallbackBean);
				recordAuthResult(false, 1, result, unique_id, null);
				loginCallbacks.clear();
			}
			if (bindCallbacks.size() == 1) {
				com.dh.logsdk.log.Log.d("触发了onNewIntent bind强制取消");
				Map.Entry<IDHSDKCallback, String> entry = bindCallbacks.entrySet().iterator().next();
				IDHSDKCallback dalvadexCallback = entry.getKey();
				String unique_id = entry.getValue();
				dalvadexCallback.onDALVADEXResult(23, 1, "onNewIntent 取消");
				String result = gson.toJson(sdkCallbackBean);
				recordAuthResult(false, 3, result, unique_id, null);
				bindCallbacks.clear();
			}

			// The pay fields are added to the shared bean only here, after the login and bind logs
			// have been built, so those logs do not carry them.
			if (payInfos.size() == 1) {
				com.dh.logsdk.log.Log.d("触发了onNewIntent pay强制取消");
				Map.Entry<IDHSDKCallback, DHPlatformPayInfo> entry = payInfos.entrySet().iterator().next();
				IDHSDKCallback dalvadexCallback = entry.getKey();
				DHPlatformPayInfo payInfo = entry.getValue();
				sdkCallbackBean.setOriPayInfo(gson.toJson(payInfo));
				sdkCallbackBean.setCpMemo((payInfo.getMemo()));
				String unique_id = payInfo.getSdkClientOrder();
				sdkCallbackBean.setSdkClientOrder(unique_id);
				dalvadexCallback.onDALVADEXResult(2, 1, "onNewIntent 取消");
				String result = gson.toJson(sdkCallbackBean);
				recordAuthResult(false, 2, result, unique_id, null);
				payInfos.clear();
			}
		} catch (Exception e) {
			com.dh.logsdk.log.Log.e("DHPlatform handleMultiClickCallback exception:" + e.toString());
		}
	}

	/**
	 * android activity lifecycle callback
	 */
	@Override
	public void onBackPressed(Activity activity) {
		if (checkReady(activity, 0, null)) {
			com.dh.logsdk.log.Log.v("onBackPressed");
			platformUnion.onBackPressed(activity);
		}
	}

	//屏幕方向切换刷新UI
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//屏幕方向改变时回传给游戏
		com.dh.logsdk.log.Log.v("DHPlatform onConfigurationChanged");
		// Does nothing until a channel is loaded. The channel always hears about the change before
		// the game does.
		if(platformUnion!=null) {
			platformUnion.onConfigurationChanged(newConfig);
			// gameCallback is set only in init, which also measures screenSize, so the baseline
			// exists whenever this branch runs.
			if(gameCallback != null){
				DHDeviceUtils.Screen newSize = DHDeviceUtils.getScreenSize(DHFramework.getInstance().getContext());
				com.dh.logsdk.log.Log.d("onConfigurationChanged newsize:"+newSize.getWidth()+"x"+newSize.getHeight());
				// Only a real size change is reported, and the new size becomes the baseline.
				// Rotating from 1920x1080 to 1080x1920 sends (105, 0,
				// {"width":1080,"height":1920}) straight to the game's callback, without
				// dispatchCallback.
				if(newSize.getWidth() != screenSize.getWidth() || newSize.getHeight() !=screenSize.getHeight()) {
					screenSize = newSize;
					JSONObject obj = new JSONObject();
					try {
						obj.put("width", screenSize.getWidth());
						obj.put("height", screenSize.getHeight());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gameCallback.onDALVADEXResult(105, 0, obj.toString());
				}
			}
		}
	}

	/**
	 * get the sdk version
	 */
	@Override
	public String sdkVersion() {
		// Returns "0" until a channel has been loaded.
		return platformUnion != null ? platformUnion.sdkVersion() : "0";
	}

	/**
	 * get the plugin version
	 */
	@Override
	public float pluginVersion() {
		// A fixed value returned without reference to the loaded channel.
		return 3.54f;
	}

	/**
	 * 预留的方法，以后根据业务扩展，需要什么方法添加到此方法
	 */
	@Override
	public void reservatMethod(String param, String apiName, final IDHSDKCallback callback) {
		// There is no readiness check. The wrapper drops results when the game passed a null
		// callback.
		platformUnion.reservatMethod(param, apiName, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String result) {
				if (callback != null) {
					callback.onDALVADEXResult(requestCode, resultCode, result);
				}
			}
		});
	}

	/**
	 * 预留的方法，以后根据业务扩展，需要什么方法添加到此方法
	 */
	@Override
	public void exec(Activity activity, String param, IDHUnionSDKCallback callback) {
		// Hands the call to PluginsManager under "DHPlatform2", with no IDHSDKCallback and with
		// the union callback passed through.
		PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", param, false, null, callback);
	}

	/**
	 * 包装渠道业务方法调用，兼容不同渠道逻辑
	 * @param activity
	 * @param param
	 * @param dalvadexCallback
	 */
	@Override
	public void execExtended(final Activity activity, final String param, final IDHSDKCallback dalvadexCallback) {
		// Reads event_type from the param JSON. "switchAccount" runs the login flow (code 1,
		// repeat guard, unique id, interceptLogin) through the plugin dispatch. Any other type is
		// dispatched on the UI thread with the game's callback. Invalid JSON or a missing
		// event_type is only logged, and the game gets no callback.
		try {
			JSONObject jsonObject = new JSONObject(param);
			String event_type = jsonObject.getString("event_type");
			if ("switchAccount".equals(event_type)) {
				if (checkReady(activity, 1, dalvadexCallback)) {
					DHFramework.DHConfig conf = DHFramework.getInstance().getConf(activity);
					boolean eng = conf.DATA.getBoolean("dh_eng");
					if (eng) {
						// 兼容Engine
						EngineHelper.setup(activity);
					}
					boolean multiClick = isMultiClick(1);
					if (multiClick) {
						Log.e("DHUnion", "切换login 登录禁止连点");
					} else {
						final String unique_id = CacheManager.getString("dev_id") + UUID.randomUUID().toString();
						loginCallbacks.put(dalvadexCallback, unique_id);
						DHLogger.d("430002::SDK_CLIENT_LOGIN_START", "401", DHLogJson.Json().log("switch login start").data("sdk_login_unique_id", unique_id).toJson());
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								platformUnion.setDALVADEXCallback(dalvadexCallback);
								PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", param, true, new IDHSDKCallback() {
									@Override
									public void onDALVADEXResult(int requestCode, int resultCode, String result) {
										// The same split as in login: code 1 results are
										// normalised through interceptLogin, and the rest go
										// straight to the game and through the logout handling.
										if (requestCode == 1) {
											DHPlatform.this.interceptLogin(activity, dalvadexCallback, requestCode, resultCode, result, unique_id);
										} else if (dalvadexCallback != null) {
											dispatchCallback(activity, dalvadexCallback, requestCode, resultCode, result);
											com.dh.logsdk.log.Log.d("回调码" + requestCode + "结果：" + (resultCode == 0 ? "成功" : "失败") + "," + result);
											handleLogoutResult(requestCode,resultCode,result);
										}
									}
								}, null);
							}
						});

					}
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PluginsManager.dispatchDetailPlugin(activity, "DHPlatform2", param, true, dalvadexCallback, null);
					}
				});
			}
		} catch (Exception e) {
			com.dh.logsdk.log.Log.e("DHPlatform execExtended:"+e.toString());
		}
	}

	/**
	 * 缓存路径
	 * @param activity
	 * @return
	 */
	private static String getCacheDirectory(Context activity) {
		// Tries, in order, the external cache dir, the internal cache dir, the files dir and
		// external storage. It returns an empty string only when all of them are null.
		return activity.getExternalCacheDir() != null ? activity.getExternalCacheDir().toString() : (activity.getCacheDir() != null ? activity.getCacheDir().toString() : (activity.getFilesDir() != null ? activity.getFilesDir().toString() : (Environment.getExternalStorageDirectory() != null ? Environment.getExternalStorageDirectory().toString() : "")));
	}

	/**
	 * 缓存接口吞吐时间
	 * @param requestUrl
	 * @param interfaceTime
	 */
	public static void addRequestTaken(String requestUrl, long interfaceTime) {
		// Keyed by URL, so a later timing for the same URL replaces the earlier one.
		// ConcurrentHashMap rejects a null URL with an exception.
		requestTakenMap.put(requestUrl, interfaceTime);
	}

	/**
	 * 获取接口吞吐时间,封装为json字符串
	 * @return
	 */
	public static String getRequestTakenJson() {
		// Returns "{}" when nothing has been recorded. Otherwise the map is serialised as an
		// object, for example {"/login":120}.
		String interfaceDurationJsonStr = "{}";
		if (!requestTakenMap.isEmpty()) {
			Gson gson = new Gson();
			interfaceDurationJsonStr = gson.toJson(requestTakenMap);
		}
		return interfaceDurationJsonStr;
	}

	/**
	 * 获取唯一标识登录id ;sdk_login_unique_id
	 * @return
	 */
	public static String getLoginUniqueId() {
		// Gives the pending login's id only while exactly one login is pending, and otherwise an
		// empty string. After the result or a cancel clears the map, it is "" again.
		String sdk_login_unique_id = "";
		if (loginCallbacks.size() == 1) {
			Map.Entry<IDHSDKCallback, String> entry = loginCallbacks.entrySet().iterator().next();
			sdk_login_unique_id = entry.getValue();
		}
		return sdk_login_unique_id;
	}

	/**
	 * 获取唯一标识绑定id ;sdk_bind_unique_id
	 * @return
	 */
	public static String getBindUniqueId() {
		// Same rule as getLoginUniqueId, applied to the pending bind.
		String sdk_bind_unique_id = "";
		if (bindCallbacks.size() == 1) {
			Map.Entry<IDHSDKCallback, String> entry = bindCallbacks.entrySet().iterator().next();
			sdk_bind_unique_id = entry.getValue();
		}
		return sdk_bind_unique_id;
	}

	/**
	 * 为渠道信息添加动态渠道类型
	 * @param channeltype
	 * @param resultData
	 * @return
	 */
	public static String getMergeChannelTypeResult(String channeltype, String resultData) {
		// Adds channelType to a JSON result. Text that is not JSON is wrapped instead, so ("2",
		// "timeout") gives {"channelType":"2","errMsg":"timeout"}.
		String desResult;
		try {
			JSONObject jsonObject = new JSONObject(resultData);
			jsonObject.put("channelType", channeltype);
			desResult = jsonObject.toString();
		} catch (Exception e) {
			com.dh.logsdk.log.Log.e("DHPlatformUtils getMergeChannelTypeResult exception:" + e.toString());
			JSONObject result = new JSONObject();
			try {
				result.put("channelType", channeltype);
				result.put("errMsg", resultData);
			} catch (JSONException e1) {
				com.dh.logsdk.log.Log.e("DHPlatformUtils getMergeChannelTypeResult exception:" + e.toString());
			}
			desResult = result.toString();
		}
		return desResult;
	}

	/**
	 * Returns 0 until the CacheManager observer has run.
	 */
	public static long getLaunchTime() {
		return launchTime;
	}

	/** 游戏用户数据 */
	private static DHPlatformGameUserInfo gameUserInfo = null;

	/**
	 * Returns null until setGameUserInfo parses valid JSON. The same value is shared across every
	 * use of the class.
	 */
	public static DHPlatformGameUserInfo getGameUserInfo() {
		return gameUserInfo;
	}
	/** 是否进入游戏 */
	private static boolean loginGameServer = false;

	/**
	 * True after a LOGIN_GAME report. It is false again after a successful logout or a code 32
	 * logout action.
	 */
	public static boolean isLoginGameServer() {
		return loginGameServer;
	}

	/**
	 * Only successful results (resultCode 0) change state. Code 4 is logout. Code 32 logs out only
	 * when the JSON "action" field is "logout"; unparsable JSON is swallowed and the flag is left
	 * as it was.
	 */
	private static void handleLogoutResult(int requestCode, int resultCode, String result){
		try {
			if (requestCode == 4 && resultCode == 0) {
				DHPlatform.loginGameServer = false;
			}else if (requestCode == 32 && resultCode == 0) {
				// A code 32 result without an "action" key also throws JSONException, so it is
				// treated the same as unparsable text and the flag stays as it was.
				String action = new JSONObject(result).getString("action");
				if ("logout".equals(action)) {
					com.dh.logsdk.log.Log.d("防沉迷登出");
					DHPlatform.loginGameServer = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
