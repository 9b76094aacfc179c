/*
 * Bridges a page in a WebView to the native payment and account SDK held by DALVADEXHelper. The
 * page calls the annotated methods to start a payment, copy text, read channel and device values,
 * open agreement pages, or signal login closing and logout. Login and logout requests become
 * EventBus posts tagged with SdwActivity constants. A payment order is rebuilt as a string map and
 * passed to the SDK's pay call with the same callback the constructor gave to init. That callback
 * turns SDK results into calls to window.onDALVADEXResult in the page, or into clearing user data
 * and posting a re-login event.
 */
package com.renberex.demo.sdw.webPay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.dh.DALVADEXHelper;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHPluginParam;
import com.dh.framework.utils.DHUIHelper;
import com.renberex.demo.App;
import com.renberex.demo.SdwActivity;
import com.renberex.demo.sdw.UserManager;
import com.renberex.demo.sdw.entity.GetChannelPayment;
import com.renberex.demo.sdw.entity.H5ChannelBean;
import com.renberex.demo.utils.LOG;
import com.renberex.demo.utils.MyToast;
import com.renberex.demo.utils.SystemUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class DHJS implements IDHJS {
	private static final String Tag = "DHJS";
	private Activity mActivity;
	private WebView mWebView;
	private String mActivityId;
	/**
	 * Shared by the init call and every pay call, so results from both reach the same switch in
	 * DALVADEXCallback.
	 */
	private DALVADEXCallback dalvadexCallback = null;

	/**
	 * Each construction calls init on the helper singleton again, passing this object's callback;
	 * DHPayHelper builds a new DHJS whenever it is handed a different WebView.
	 */
	public DHJS(Activity activity ,WebView webview,String activityId) {
		mActivity = activity;
		mWebView = webview;
		this.mActivityId = activityId;
		dalvadexCallback = new DALVADEXCallback();
		DALVADEXHelper.getInstance().init(mActivity,dalvadexCallback);
	}

	/**
	 * 加载web页面
	 */
	public boolean webViewLoad(final String uiJsonData) {
		// Returns true as soon as the load is queued on the UI thread, not when the page has
		// loaded; it stays false for a null WebView, for no network (a toast is shown instead) or
		// for a caught exception.
		boolean loaded = false;
		try {
			if(mWebView != null) {
				if(DHDeviceUtils.isNetConnected(mActivity)){
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mWebView.loadUrl(uiJsonData);
						}
					});
					loaded = true;
				}else{
					DHUIHelper.ShowToast(mActivity, "当前状态为无网络状态，请检查网络设置");
				}
			}
		} catch (Exception e) {
			new DHException(e).log();
		}
		return loaded;
	}

	/**
	 * Wraps d as a single-quoted argument in a javascript: URL; f = window.onDALVADEXResult and d
	 * = ok give javascript:window.onDALVADEXResult('ok').
	 */
	private static String getJSCallback(final String f, String d){
		return "javascript:" + f + "('" + escapeJsString(d) + "')";
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			// getJSCallback still puts this inside quotes, so the page receives the text null as a
			// string.
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%'
					|| c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * The page must define window.onDALVADEXResult for results to reach a handler.
	 */
	public static String getJSDefaultCallback(String d){
		return getJSCallback("window.onDALVADEXResult", d);
	}
	public static String testJs(String d) {
		return getJSCallback("alert(typeof window.onDALVADEXResult)", d);
	}

	@Override
	@JavascriptInterface
	public void closeAppLogin() {//关闭登录界面
		LOG.logD(Tag,"DHJS closeAppLogin");
		// Only posts the event; a subscriber to the SdwActivity.CloseLoginUI tag does the closing.
		EventBus.getDefault().post("closelogin", SdwActivity.CloseLoginUI);
	}

	@Override
	@JavascriptInterface
	public void setClipboard(String val ,String tips) {
		LOG.logD(Tag,"DHJS setClipboard:" +val);
		//得到剪贴板管理器
		android.content.ClipboardManager cmb = (android.content.ClipboardManager) this.mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held with plain text.
		cmb.setText(val);
		// A null or empty tips string copies without a toast.
		if(tips!=null&&tips.length()>0) {
			MyToast.showToast(mActivity,tips);
		}
	}

	@Override
	@JavascriptInterface
	public  int getAppVerCode(){
		LOG.logD(Tag,"DHJS getAppVerCode");
		return  SystemUtils.getVersionCode(mActivity);
	}

	@Override
	@JavascriptInterface
	public void channelPayment(final String payInfo) {
		LOG.logD(Tag,"pay channelPayment:" +payInfo);

		// Bridge methods can be called off the UI thread, so the order is built and paid on it;
		// this method returns before the payment starts.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Gson gsonVal = new Gson();
				GetChannelPayment payInfoObject = gsonVal.fromJson(payInfo, GetChannelPayment.class);
				H5ChannelBean h5ChannelBean = new H5ChannelBean();
				/* ChannelId这个字段为处理支付渠道号 */
				h5ChannelBean.setH5channel(App.ChannelId);
				h5ChannelBean.setCporder(payInfoObject.getCpOrderId());
				String h5ChannelBeanJson = gsonVal.toJson(h5ChannelBean);
				// The capacity matches the eleven entries put below.
				Map<String, String> paramsPay = new HashMap<>(11);

				paramsPay.put("uid", payInfoObject.getAccountId());
				paramsPay.put("proId", payInfoObject.getSubject());//商品id
				paramsPay.put("price", formatIntString("" + payInfoObject.getAmount()));
				paramsPay.put("proNum", "1");
				// Always "0", because formatIntString maps the empty string to "0".
				paramsPay.put("roleId", formatIntString(""));
				paramsPay.put("uname", payInfoObject.getAccountId());
				paramsPay.put("areaId", "" + App.areaId);
				paramsPay.put("proName", payInfoObject.getSubject());
				paramsPay.put("rate", "1");
				paramsPay.put("memo", h5ChannelBeanJson);//备注
				paramsPay.put("currency", "CNY");


				// The constructor already set the callback and nothing clears it, so this guard
				// only covers a null field.
				if (dalvadexCallback == null) {
					dalvadexCallback = new DALVADEXCallback();
				}
				String uiJsonData = DHJsonUtils.toJson(paramsPay);
				LOG.logD(Tag, "pay start="+uiJsonData );
				// The result comes back later through dalvadexCallback, where request code 2
				// forwards it to the page.
				DALVADEXHelper.getInstance().getPlatform().pay(mActivity, uiJsonData, dalvadexCallback);
				LOG.logD(Tag, "pay over--------------");


			}
		});
	}

    /**
     * 格式化，空值返回"0"
     */
    private String formatIntString(String value) {
        // Null and "" both give "0"; any other text, even if it is not a number, is returned
        // unchanged.
        if (TextUtils.isEmpty(value)) {
            return "0";
        }
        return value;
    }




	private String encodeString(String param) {
		if (param == null || param.length() == 0) {
			return "";
		}
		String result = "";
		try {
			result = URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}


	private void loadUrl(String uiJsonData) {
		if (webViewLoad(uiJsonData)) {
			return;
		}
		// 无法在WebView中加载时，交给系统打开
		try {
			Uri uri = Uri.parse(uiJsonData);
			Intent viewIntent =
					new Intent(Intent.ACTION_VIEW, uri);
			mActivity.startActivityForResult(viewIntent, 1000);
		} catch (Exception e) {
			LOG.logE(Tag,e.getLocalizedMessage());
		}
	}


	@JavascriptInterface
	public boolean isWeixinAvilible() {
		return DHAndroidUtils.isPackegeInstalled(mActivity,"com.tencent.mm");
	}
	/**
	 * This getter and the next three return the helper's stored value for a fixed key, passed
	 * straight to the page.
	 */
	@JavascriptInterface
	@Override
	public String from_ch() {
		return DALVADEXHelper.query("dh_channelId");
	}

	@JavascriptInterface
	@Override
	public String ad_channel() {
		return DALVADEXHelper.query("dh_mainchannel");
	}

	@JavascriptInterface
	@Override
	public String ad_subchannel() {
		return DALVADEXHelper.query("dh_secochannel");
	}

	@JavascriptInterface
	@Override
	public String dev_uuid() {
		return DALVADEXHelper.query("dev_uuid");
	}

	@JavascriptInterface
	@Override
	public void open_user_privacy(){
		// show user privacy
		LOG.logD(Tag,"open_user_privacy");
		// The privacy and service methods differ only in this key; open_agreement builds the same
		// showPolicyDialogByKey request from a key the page supplies.
		final String key = "dh_user_private";
		String uiJsonData = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", key)
				.toString();
		LOG.logI("open_agreement","key="+key);
		// The result is ignored, so the page is never told how the dialog ended.
		DALVADEXHelper.getInstance().exec(mActivity, uiJsonData, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String data) {

			}
		});
	}
	@JavascriptInterface
	@Override
	public void open_user_service(){
		// show user service
		LOG.logD(Tag,"open_user_service");
		final String key = "dh_user_server";
		String uiJsonData = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", key)
				.toString();
		LOG.logI("open_agreement","key="+key);
		DALVADEXHelper.getInstance().exec(mActivity, uiJsonData, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String data) {

			}
		});
	}

	@JavascriptInterface
	@Override
	public void account_logout(){
		LOG.logD(Tag,"account_logout");

		EventBus.getDefault().post("account_logout", SdwActivity.AccountLogout);

	}


	@JavascriptInterface
	@Override
	public void open_agreement(String key) {

		String uiJsonData = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type", "showPolicyDialogByKey")
				.put("event_key", key)
				.toString();
		LOG.logI("open_agreement","key="+key);
		DALVADEXHelper.getInstance().exec(mActivity, uiJsonData, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String data) {

			}
		});
	}

	@JavascriptInterface
	@Override
	public void open_personal_agreement(String key) {

		// Nested parameters with area and server ids fixed at "1"; roleId is the logged-in user's
		// id, or empty when UserManager has no user.
		String jsonString = DHPluginParam.Builder()
				.put("areaId","1")
				.put("roleId", UserManager.getInstance().user == null ? "" : UserManager.getInstance().user.getId())
				.put("serverId", "1").toString();

		// Requests showWebviewByKey rather than a policy dialog and carries the nested JSON as
		// jsonstring.
		String uiJsonData = DHPluginParam.Builder()
				.put("plugin_type", "tools")
				.put("unionsdk_type", "platform")
				.put("event_type",  "showWebviewByKey")
				.put("event_key", key)
				.put("jsonstring",jsonString)
				.toString();
		LOG.logI("open_personal_agreement","key="+key);
		DALVADEXHelper.getInstance().exec(mActivity, uiJsonData, new IDHSDKCallback() {
			@Override
			public void onDALVADEXResult(int requestCode, int resultCode, String data) {

			}
		});
	}
	@JavascriptInterface
	@Override
	public String sdkAvaliable() {
		// Returns a constant string rather than a boolean, so the page can probe for the bridge by
		// calling it.
		return "true";
	}

	@Override
	@JavascriptInterface
	public String toString() {
		return JS_NAME;
	}

	/**
	 * Request codes other than 0, 2, 3, 4 and 32 are ignored, and resultCode is checked only for
	 * code 3.
	 */
	private class DALVADEXCallback implements IDHSDKCallback {

		@Override
		public void onDALVADEXResult(int requestCode, int resultCode, final String resultData) {
			LOG.logI(Tag, "resultData,dhjs:" + resultData);
			switch (requestCode) {
				case 0:
				{
					LOG.logI(Tag, "DALVADEX.INIT");
				}
				break;
				case 2:
				{
					LOG.logI(Tag,"支付结果"+resultData);
					try {
						// webViewLoad posts to the UI thread itself, so forwarding works from
						// whatever thread delivers the callback.
						webViewLoad(getJSDefaultCallback(resultData));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case 3:
				{//退出登录
					LOG.logI(Tag, "退出登录3");
					// Only resultCode 0 clears the stored user and the saved login-check flag.
					if (resultCode == 0) {
						LOG.logI(Tag, "退出登录4——防沉迷");
						UserManager.getInstance().clearUserInfo(mActivity);
						SystemUtils.saveLoginIsCheck(mActivity, false);
						// For this one channel id the app exits instead of posting ReLogin.
						if (App.ChannelId == 19887) {
							LOG.logI(Tag, "退出登录5——防沉迷");
							App.getInstance().exitApp();
						} else {
							EventBus.getDefault().post("relogin", SdwActivity.ReLogin);
						}
					}
				}
				break;
				case 4:
				{
					LOG.logI(Tag,"DALVADEX.REQ_LOGIN_OUT");
					//响应登出，重新登录
					EventBus.getDefault().post("relogin", SdwActivity.ReLogin);
				}
				break;
				case 32: //防沉迷提示
				{
					LOG.logI(Tag, "dh.防沉迷系统生效，账号登出");
					try{
						// A null or unparsable result, or any action other than logout, changes
						// nothing; parse errors are only printed.
						JSONObject paramObject = DHJsonUtils.fromJson(resultData);
						if(paramObject != null){
							//如果登出 账号
							String action = paramObject.optString("action");
							if("logout".equals(action)){
								LOG.logI(Tag, "退出登录5——防沉迷");
								MyToast.showToast(mActivity, "防沉迷系统生效");
								///1、清除 游戏登陆数据
								UserManager.getInstance().clearUserInfo(mActivity);
								SystemUtils.saveLoginIsCheck(mActivity, false);
								///2、登录界面
								EventBus.getDefault().post("relogin", SdwActivity.ReLogin);
							}
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}



}
