/*
 * Declares the methods a page can call on the native side through the JavaScript bridge, each
 * marked @JavascriptInterface so the WebView exposes it. The calls cover closing the login UI,
 * payment, clipboard, version code, channel and device queries, agreement pages, logout and an
 * availability probe. DHJS implements them, and DHPayHelper returns the instance.
 */
package com.renberex.demo.sdw.webPay;

import android.webkit.JavascriptInterface;

/**
 * js Java交互
 */
public interface IDHJS {

	@JavascriptInterface
	void closeAppLogin();

	@JavascriptInterface
	void channelPayment(String data);

	@JavascriptInterface
	void setClipboard(String val ,String tips);

	@JavascriptInterface
	int getAppVerCode();



	/** Javascript原生接口名称 */
	public static final String JS_NAME = "CDLAndroid";



	/**
	 * 获取投放渠道
	 * @return 投放渠道
	 */
	@JavascriptInterface
	public String from_ch();

	/**
	 * 获取投放主渠道
	 * @return 投放主渠道 mainchannel
	 */
	@JavascriptInterface
	public String ad_channel();

	/**
	 * 获取投放次渠道
	 * @return 投放次渠道 secochannel
	 */
	@JavascriptInterface
	public String ad_subchannel();

	/**
	 * 获取设备UUID
	 * @return 返回设备码
	 */
	@JavascriptInterface
	public String dev_uuid();


	/**
	 * 显示用户隐私协议
	 */
	@JavascriptInterface
	public void open_user_privacy();

	@JavascriptInterface
	public void open_user_service();


	@JavascriptInterface
	public void open_personal_agreement(String key);


	/**
	 * 账号登出接口，发送登出事件
	 */
	@JavascriptInterface
	public void account_logout();

	/**
	 * 协议显示接口，按key显示DH配置的协议
	 */
	@JavascriptInterface
	public void open_agreement(String key);


	@JavascriptInterface
	public String sdkAvaliable();
}
