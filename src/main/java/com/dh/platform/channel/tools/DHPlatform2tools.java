/*
 * A singleton platform plugin that routes the game's extended requests, by their event_type
 * string, to policy dialogs, web views, the system browser, other apps, phone and email binding,
 * account cancellation and background tasks. execExtended stores the activity and callback in
 * instance fields and resets both web view flags on each call. The web view, cancellation and
 * callback helpers read those fields later from asynchronous callbacks, so a newer request also
 * redirects answers still pending from an older one. Many answers go through execCallback as type
 * 99 with a JSON body naming the event; account cancellation answers as type 4. X5 web view use
 * depends on whether the Tencent SDK class can be loaded at run time.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.manager.InitManager;
import com.dh.framework.utils.DHAPPUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.log.DHLogger;
import com.dh.log.base.util.DHLogJson;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.tools.binding.DHBindingPhone;
import com.dh.platform.channel.tools.task.MTRTask;
import com.dh.platform.channel.tools.ui.DHWebviewDialog;
import com.dh.platform.channel.tools.ui.EmailBandDialog;
import com.dh.platform.channel.tools.ui.VNIdcardDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.PlatformLoader;
import com.dh.platform.utils.WebHelper;
import com.dh.platform.widget.splash.UserAgreedUtils;
import com.dh.server.DHUrl;
import com.dh.traceping.tools.task.TaskPriority;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DHPlatform2tools extends IDHPlatformUnion {
	
	/**
	 * Created eagerly at class load; the private constructor leaves getInstance as the only way to
	 * reach it.
	 */
	private static DHPlatform2tools mDHPlatform2tools = new DHPlatform2tools();

	/**
	 * Both fields are overwritten by every execExtended call and are read later from asynchronous
	 * callbacks.
	 */
	private Activity mActivity;
	private IDHSDKCallback mDalvadexCallback;
	/**
	 * Becomes true only in onCoreInitFinished, so a call to initX5 made before that callback fires
	 * runs the setup again.
	 */
	private static boolean x5inited = false;
    private static boolean canUseX5 = false;
    /**
     * Reset to false by each execExtended call, then set from the jsonstring override or forced
     * true for the questionnaire key; openWebview reads it.
     */
    private boolean useX5Webview=false;
    /**
     * When true, showWebviewByKey hands the resolved address to the system browser instead of a
     * web view dialog.
     */
    private boolean useSystemBrowser=false;
	static {
		InitManager.registerObserver(new CacheManager.Observer() {
			@Override
			public int initType() {
				return 1001;
			}

			@Override
			public void init(Context context) {
			}
		});
	}

	/**
	 * Does nothing unless the QbSdk class can be loaded; canUseX5 is set before the x5inited
	 * guard, so it is set on every such call.
	 */
	public static void initX5(Context context) {
		if (isPresent("com.tencent.smtt.sdk.QbSdk")) {
			canUseX5 = true;
			if (!x5inited) {
				Log.d("init x5 webview");
				/**
				 * 在调用TBS初始化、创建WebView之前进行如下配置
				 */
				HashMap map = new HashMap();
				map.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, true);
				map.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, true);
				// Lets the X5 core download over mobile data as well as Wi-Fi.
				QbSdk.setDownloadWithoutWifi(true);
				QbSdk.initTbsSettings(map);
				QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {

					@Override
					public void onViewInitFinished(boolean isX5) {
						Log.d("onViewInitFinished isx5:" + isX5);
					}

					@Override
					public void onCoreInitFinished() {
						x5inited = true;
						Log.d("onCoreInitFinished");
					}
				});
			}
		}

	}

	/**
	 * Is the given class present in the context classloader?
	 * @param className
	 * 				The name of the class to check presence for.
	 * @return True if the class is present in the context classloader
	 */
	public static boolean isPresent(String className) {
		// Uses the thread's context class loader; only ClassNotFoundException maps to false.
		try {
			Thread.currentThread()
					.getContextClassLoader()
					.loadClass(className);
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	private DHPlatform2tools() {}
	
	public static DHPlatform2tools getInstance() {
		return mDHPlatform2tools;
	}

	@Override
	public String sdkVersion() {
		return "1.0.9";
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo dalvadexPayInfo, IDHSDKCallback dalvadexCallback) {
	}

	@Override
	public void realNameAuth(final Activity activity, final IDHSDKCallback callback) {
	    // Outside China a dialog collects the ID card and answers as type 22; in China the check
	    // is handed to DHAntiAddictHelper with the same callback.
	    if(!DHAPPUtils.isChina(activity)){
            final VNIdcardDialog dialog = VNIdcardDialog.newInstance("xxx");
            dialog.setMessageListener(new MessageListener() {
                @Override
                public void onSuccess(int code,String msg) {
                    // Dialog code 1 becomes result code 0; any other code, like onFail, becomes 1,
                    // and the dialog is dismissed on every path.
                    if(code==1){
                        callback.onDALVADEXResult(22, 0, msg);
                    }else{
                        callback.onDALVADEXResult(22, 1, msg);
                    }
                    dialog.dismissDialog();
                }

                @Override
                public void onFail(int code,String msg) {
                    callback.onDALVADEXResult(22, 1, msg);
                    dialog.dismissDialog();
                }
            });
            dialog.showDialog(activity,"11");
        }else{
            DHAntiAddictHelper.getInstance().realNameAuth(activity, callback);
        }
	}
	
	private String getUrl(){
		// Relies on mActivity having been set by execExtended.
		String url = DHUrl.queryUrl(mActivity, "loginHost", null);
		url+="/selfServiceQuery/index.html";
		Log.d(url);
		return url;
	}

	private void openSystemBrowser(String url){
		if(url.startsWith("http")){
			Intent intent = new Intent();        
			intent.setAction(Intent.ACTION_VIEW);    
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);  
			mActivity.startActivity(intent);
		}else{
			DHUIHelper.ShowToast(mActivity, "URL异常");
		}
	}

	public void openWebview(ShowWebViewBean bean){
		Log.d("openWebview: "+bean.getUrl());
		// X5 is used only when the flag is set and the class is present; otherwise the bean is
		// switched to the platform web view, so a stale true on the bean is cleared.
		if(useX5Webview&& isPresent("com.tencent.smtt.sdk.QbSdk")){
			bean.setUseX5webview(true);
			DHWebviewDialog.show(mActivity, bean);
			
		}else {
			bean.setUseX5webview(false);
			DHWebviewDialog.show(mActivity, bean);
		}
		
	}

	private void showWebviewByKey(String event_key,String event_type,String jsonstring){
		try {
			// An absent jsonstring reads as no parameters.
			final JSONObject obj = new JSONObject(TextUtils.isEmpty(jsonstring) ? "{}" : jsonstring);
			// The questionnaire always asks for X5 and, when the X5 class is missing, falls back
			// to the system browser.
			if(event_key.equals("questionnaire")){//问卷调查
				useX5Webview =true;
				if(!isPresent("com.tencent.smtt.sdk.QbSdk")){
					useSystemBrowser=true;
				}
			}
			// Toolbar choices depend only on the key and are computed before the request so the
			// callback can capture them.
			final boolean needBottomBar = WebHelper.needBottomBar(event_key);
			final boolean showRefreshBtn=WebHelper.showRefreshBtn(event_key);
			final boolean showBackFowardBtn=WebHelper.showBackForwardBtn(event_key);
			// The server resolves the key and parameters to an address; code 1 means msg holds it.
			WebHelper.requestUrlByKey(mActivity, event_key, obj.toString(), new WebHelper.UrlCallback() {

				@Override
				public void onSuccess(int code, String msg) {
					if (code == 1) {
						String desUrl = PlatformLoader.encodeUrl(msg);
						Log.d("url:" + desUrl);
						if(useSystemBrowser){
							openSystemBrowser(desUrl);
						}else {
							boolean isLandscape=getIsLandScapeFromGameParam(obj);
							ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(desUrl, needBottomBar,isLandscape)
									.showBackFowardBtn(showBackFowardBtn)
									.setListener(new MessageListener() {
										@Override
										public void onSuccess(int code, String msg) {
											// Whatever key opened the page, a close report of code
											// 0 or 101 runs the account-cancellation success path
											// and any other code the failure path.
											if (code == 0 || code == 101) {
												destroySuccess();
											} else {
												destroyFail(msg);
											}
										}

										@Override
										public void onFail(int code, String msg) {
											if (mDalvadexCallback != null) {
												// A web view failure is answered as type 4, code 1.
												mDalvadexCallback.onDALVADEXResult(4, 1, msg);
											}
										}
									}).showRrefreshBtn(showRefreshBtn).build();
							openWebview(bean);
						}
						
					} else {
						// A non-1 server code is answered as this event's failure, carrying the
						// server message.
						execCallback(event_type,1,msg);
					}
				}

				@Override
				public void onFail(String msg) {
					execCallback(event_type,1,msg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			execCallback(event_type,1,"json异常");
		}

	}

	/**
	 * webview和sdk合屏 从gameparams 获取是否是横屏
	 */
	private boolean getIsLandScapeFromGameParam(JSONObject obj){
		// The cached "isLandScape" value gives the default and a parameter named isLandscape
		// overrides it: only "1" means landscape. For example, cache "true" with
		// {"isLandscape":"0"} gives false, and with obj null the cache alone decides.
		boolean isLandscape=false;
		try{
			if("true".equals(CacheManager.getString("isLandScape"))){
				isLandscape = true;
			}
			if(obj!=null&&obj.has("isLandscape")){
				//如果有gameparams 带的数据 取gameparams 的
				String isLandScapeStr = obj.optString("isLandscape", "0");
				if ("1".equals(isLandScapeStr)){
					isLandscape = true;
				}else{
					isLandscape=false;
				}
			}
		}catch (Exception e){
			android.util.Log.e("DHPlatform2tools", "getIsLandScapeFromGameParam except:" + e.toString());
		}

		return isLandscape;
	}

	private void destroySuccess() {
		// The account is marked destroyed in the cache before logout runs, whatever logout later
		// reports.
		DHLogger.d("000000::SDK_CLIENT_ACCOUNT_CANCELLATION","401", DHLogJson.Json().log("destroyAccount success").toJson());
		CacheManager.put("destroyedAccount", "true");
		DALVADEXHelper.getInstance().getPlatform().logout(mActivity, new IDHSDKCallback() {

			@Override
			public void onDALVADEXResult(int type, int code, String data) {
				Log.d("destroySuccess callback:"+type+","+code+","+data);
				if(mDalvadexCallback!=null){
					// A successful logout (type 4, code 0) is reported as the cancellation
					// success; any other logout result is forwarded unchanged.
					if(type==4&&code==0){
						mDalvadexCallback.onDALVADEXResult(4, 0, "destroyAccount success");
					}else{
						mDalvadexCallback.onDALVADEXResult(type, code, data);
					}
				}else{
					Log.d("mDalvadexCallback is null");
				}
			}
		});
	}

	private void destroyFail(String msg) {
		DHLogger.e("000000::SDK_CLIENT_ACCOUNT_CANCELLATION","401", DHLogJson.Json().log("destroyAccount fail").toJson());
		if(mDalvadexCallback!=null){
			// Cancellation failure is answered as type 4, code 1 with the given message.
			mDalvadexCallback.onDALVADEXResult(4, 1, msg);
		}
	}

	private void execCallback(String event_type,int resultCode,String data) {
		// For example, execCallback("browser", 1, "x") answers type 99, code 1 with
		// {"event_type":"browser","data":"x"}.
		JSONObject reobj = new JSONObject();
		try{
			reobj.put("event_type", event_type);
			reobj.put("data", data);
			if(mDalvadexCallback!=null) {
				mDalvadexCallback.onDALVADEXResult(99, resultCode, reobj.toString());
			}else {
				Log.d("mDalvadexCallback is null");
			}
		}catch (JSONException e){
			e.printStackTrace();
		}

	}

	@Override
	public void execExtended(final Activity activity, String param, final IDHSDKCallback dalvadexCallback) {
		// Stored first so that every asynchronous handler started by this request answers to this
		// request's activity and callback.
		mActivity=activity;
		mDalvadexCallback=dalvadexCallback;
		// Flags from an earlier request must not carry over; only this request's jsonstring may
		// set them.
		useX5Webview=false;
		useSystemBrowser=false;
		Log.d("execExtended:"+param);
		try {
			// A param that is not a JSON object throws here and is answered by the catch at the
			// end.
			final JSONObject object = new JSONObject(param);
			// An absent jsonstring reads as no parameters (events read obj without a null check).
			JSONObject obj = new JSONObject();
			String event_type = object.optString("event_type");
			String event_key=object.optString("event_key");
			String jsonstring=object.optString("jsonstring");
			//string转json
			if(!TextUtils.isEmpty(jsonstring)){
				 obj = new JSONObject(jsonstring);
                 // The overrides are removed from obj, which the browser, bindUserPhone, sendemail
                 // and mtr cases read; showWebviewByKey and exchanUrlGetoken receive the raw
                 // jsonstring, which still holds them.
                 if(obj.has("useX5Webview")){
                	 useX5Webview= obj.optBoolean("useX5Webview",false);
                	 obj.remove("useX5Webview");
                 }
                 if(obj.has("useSystemBrowser")){
                	 useSystemBrowser= obj.optBoolean("useSystemBrowser",false);
                	 obj.remove("useSystemBrowser");
                 }
			}
			// An empty event_type is only logged and gets no answer.
			if(!TextUtils.isEmpty(event_type)){
				Log.d("event_type:"+event_type);
				// The label lets the inner bindUserPhone switch leave this outer switch directly.
				eventSwitch:
				switch (event_type) {
				case "showPrivacyPolicy": //显示隐私政策
					// Shown: no answer. Not shown (no address): the failure is answered.
					if (!UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(1)) {
						execCallback(event_type, 1, "协议地址未配置");
					}
			        break;
				case "showUserAgreement": //显示用户协议
					if (!UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(0)) {
						execCallback(event_type, 1, "协议地址未配置");
					}
					break;
					case "showChildrenPrivacyPolicy": //显示儿童隐私政策协议
						if (!UserAgreedUtils.getInstance(mActivity).showLinkDialogByIndex(2)) {
							execCallback(event_type, 1, "协议地址未配置");
						}
						break;
                case "showPolicyDialogByKey": //同意连接 显示用户协议或者隐私政策
                	// An unknown key (or one without an address) shows nothing and answers failure.
                	if (!UserAgreedUtils.getInstance(mActivity).showLinkDialogByKey(event_key)) {
                		execCallback(event_type, 1, "找不到目标协议：" + event_key);
                	}
                	break;
                case "showWebviewByKey"://传递key进行相应的web显示
                	Log.d("event_key: "+event_key);
                	Log.d("jsonstring: "+jsonstring);
                	showWebviewByKey(event_key,event_type,jsonstring);
                	break;
                case "showPersonalInformation"://显示个人信息页面
                	Log.d("event_key: "+event_key);
                	// The key is fixed to personalInformation; event_key is ignored here.
                	showWebviewByKey("personalInformation",event_type,jsonstring);
                	break;
                case "browser": //在webview中打开网页
                	// The cleaned parameters go to the server, and a code 1 reply's msg is opened
                	// as is, with the bottom bar and no encodeUrl step.
                	WebHelper.requestUrl(mActivity, obj.toString(), new WebHelper.UrlCallback() {
						
						@Override
						public void onSuccess(int code, String msg) {
							if (code == 1) {
								Log.d(msg);
                                // Reparses jsonstring for orientation only; a parse failure leaves
                                // it null, so the cached value alone decides.
                                JSONObject obj = null;
                                if(!TextUtils.isEmpty(jsonstring)){
                                    try {
                                        obj = new JSONObject(jsonstring);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
								boolean isLandscape=getIsLandScapeFromGameParam(obj);
								ShowWebViewBean bean = new ShowWebViewBean.ShowWebviewBeanBuilder(msg,true,isLandscape).build();
								openWebview(bean);
							}else {
								execCallback(event_type,1,msg);
							}
						}
						
						@Override
						public void onFail(String msg) {
							execCallback(event_type,1,msg);
						}
					});
                	break;
                case "bindUserPhone": //绑定手机
                	Log.d("event_key: "+event_key);
                	// optString never returns null, so a missing key is "" and reaches default.
                	switch (event_key) {
					case "send":
						DHBindingPhone.send(activity, obj, dalvadexCallback);
						break eventSwitch;
					case "query":
						DHBindingPhone.query(activity, obj, dalvadexCallback);
						break eventSwitch;
					case "bind":
						DHBindingPhone.bind(activity, obj, dalvadexCallback);
						break eventSwitch;
					case "delegate":
						DHBindingPhone.delegate(activity, obj, dalvadexCallback);
						break eventSwitch;

					default:
						break;
					}
                	// Reached only when no known key matched; the recognized keys leave through
                	// the labelled breaks, and answer through the binding class with the same
                	// callback.
                	mDalvadexCallback.onDALVADEXResult(DHBindingPhone.REQ_BIND_PHONE, 1, "找不到目标事件");
                	break;
                case "sendemail"://邮件绑定
                	{
						Log.d("event_key: " + event_key);
						final EmailBandDialog emailBandDialog = EmailBandDialog.newInstance("");
						String email = obj.optString("email");
						String nickname = obj.optString("nickname", "");
						// With an email given, it is posted at once without showing the dialog;
						// without one, the dialog is shown so the user can enter it.
						if (!TextUtils.isEmpty(email)) {
							emailBandDialog.setActivity(mActivity);
							emailBandDialog.postEmail(email, nickname, new MessageListener() {

								@Override
								public void onSuccess(int code, String msg) {
									// Code 1 answers success and closes the dialog; any other code
									// answers failure and leaves the dialog open for another try.
									if (code == 1) {
										execCallback(event_type, 0, msg);
										emailBandDialog.dismissDialog();
									} else {
										execCallback(event_type, 1, msg);
									}
								}

								@Override
								public void onFail(int code, String msg) {
									execCallback(event_type, 1, msg);
								}
							});
						} else {
							emailBandDialog.setMessageListener(new MessageListener() {

								@Override
								public void onSuccess(int code, String msg) {
									if (code == 1) {
										execCallback(event_type, 0, msg);
										emailBandDialog.dismissDialog();
									} else {
										execCallback(event_type, 1, msg);
									}
								}

								@Override
								public void onFail(int code, String msg) {
									execCallback(event_type, 1, msg);
								}
							});
							emailBandDialog.showDialog(mActivity, "sendemail");
						}
					}
                	break;
                case "destroyAccount": //用户注销
                    {
						// The stored login result is parsed into the bean, and any parse error
						// leaves the bean null.
						String loginResult = PlatformLoader.getLoginResult(mActivity);
						Gson gson = new Gson();
						DHPlatformLoginResult dalvadexResult = null;
						try {
							// The recorded result holds userinfo as an object; the bean holds it as text.
							JSONObject recorded = new JSONObject(loginResult);
							if (recorded.optJSONObject("userinfo") != null) {
								recorded.put("userinfo", recorded.optJSONObject("userinfo").toString());
							}
							dalvadexResult = gson.fromJson(recorded.toString(), DHPlatformLoginResult.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Without a recorded login there is no account to cancel.
						if (dalvadexResult == null || TextUtils.isEmpty(dalvadexResult.accountid)) {
							dalvadexCallback.onDALVADEXResult(4, 1, "未登录");
							// This break leaves the whole switch, so no cancellation page opens.
							break;
						}

						String url = DHUrl.queryUrl(mActivity, "unregisturl", null);
						StringBuilder builder = new StringBuilder();
						builder.append(url);
						// Values are appended as they are before the full string goes to
						// PlatformLoader.encodeUrl.
						builder.append("&appid=" + CacheManager.getString("dh_appId"));
						builder.append("&channel_id=" + CacheManager.getString("dh_channelId"));
						builder.append("&package_name=" + activity.getPackageName());
						builder.append("&userid=" + dalvadexResult.accountid);
						builder.append("&username=" + dalvadexResult.account);
						builder.append("&isLandScape=" + CacheManager.getString("isLandScape"));
						builder.append("&token=" + dalvadexResult.token);
						// For example, a default locale of English in the United States adds
						// "&dev_language=en-US".
						builder.append("&dev_language=" + Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry());

						String desUrl = PlatformLoader.encodeUrl(builder.toString());
						Log.d("url:" + desUrl);
						final WebDialog dialog = new WebDialog(mActivity, desUrl);
						dialog.setMessageListener(new MessageListener() {
							@Override
							public void onSuccess(int code, String msg) {
								dialog.dismiss();
								// Here only code 0 counts as success, unlike the web view
								// listener, which also accepts 101.
								if (code == 0) {
									destroySuccess();
								} else {
									destroyFail(msg);
								}
							}

							@Override
							public void onFail(int code, String msg) {
								dialog.dismiss();
								dalvadexCallback.onDALVADEXResult(4, 1, msg);
							}
						});
						dialog.show();
					}
                	break;
                case "forceUpdateGame"://强制更新渠道
                    {
						// Each channel whose plugin is loaded receives the request; when none is
						// loaded, no answer is sent.
						String[] channels = {"taptap3"};
						for (String thisChannel : channels) {
							if (PlatformLoader.getChannelPlatform(thisChannel) == null) {
								Log.d("Not found channel=" + thisChannel);
								continue;
							}
							// The incoming request object is changed in place: the channel and
							// union type are added before it is passed on through
							// DALVADEXHelper.exec.
							object.put("plugin_type", thisChannel);
							object.put("unionsdk_type", "platform");
							Log.d("ForceUpdateGame: channel=" + thisChannel);
							DALVADEXHelper.getInstance().exec(mActivity, object.toString(), new IDHSDKCallback() {
								@Override
								public void onDALVADEXResult(int type, int code, String data) {
									// Only type 106 results are forwarded, as type 99, with code 0
									// kept and any other code mapped to 1.
									if (type == 106) {
										mDalvadexCallback.onDALVADEXResult(99, code == 0 ? 0 : 1, data);
									}
								}
							});
						}
					}
                	break;
                case "exchanUrlGetoken"://自定义兑换url获取token
                	   // The raw jsonstring is sent, and server code 1 is answered as success with
                	   // the returned message.
                	   WebHelper.requestUrl(mActivity, jsonstring, new WebHelper.UrlCallback() {
   						
   						@Override
   						public void onSuccess(int code, String msg) {
   							if (code == 1) {
   								execCallback(event_type,0,msg);
   							}else {
   								execCallback(event_type,1,msg);
   							}
   						}
   						
   						@Override
   						public void onFail(String msg) {
   							execCallback(event_type,1,msg);
   						}
   					});
                	break;
                case "jumpOtherApp":
					Log.d("event_key:" + event_key);
					if (event_key.contains("://")) {
						WebHelper.openUri(mActivity, event_key);
					} else {
						WebHelper.openApp(mActivity, event_key);
					}
					break;
				case "mtr":
				{
					String appid = obj.optString("appid", "");
					String areaid = obj.optString("areaid", "");
					String uid = obj.optString("uid", "");
					String host = obj.optString("host");
					// Priority 1, the default, maps to DEFAULT and any other number to LOW; time
					// defaults to 30 when absent.
					int priority = obj.optInt("priority", 1);
					int time = obj.optInt("time", 30);
					new MTRTask(mActivity, appid, areaid, uid, host, time)
							.setPriority(priority == 1 ? TaskPriority.DEFAULT : TaskPriority.LOW)
							.enqueue();
				}
				break;
                default:
					// An unknown event answers its failure.
					execCallback(event_type, 1, "找不到目标事件");
					break;
				}
			}else{
				// No answer is sent for a request without event_type.
				Log.d("event_type is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed jsonstring (or another failure in an event) is answered as that event's failure.
			JSONObject request = DHJsonUtils.fromJson(param);
			execCallback(request == null ? "" : request.optString("event_type"), 1, "json异常");
		}

	}

}
