/*
 * Carries one login result as plain string fields with getters and setters, plus a list of bound
 * channel accounts, and derives three values from them. getLoginTypeCode turns the string login
 * type into a number, isGuest tests that number, and getShowAccount picks the first usable of the
 * display account, account and account id. String fields start empty except userinfo and
 * logintype, which start null, as does the bindChannel list.
 */
package com.dalvadex.login.common.entities;

import android.text.TextUtils;

import com.dh.logsdk.log.Log;

import java.util.List;

import net.tsz.afinal.db.sqlite.ObjectJson;

public class LoginReturn extends ObjectJson{

	private String token = "";
	private String account = "";
	private String accountid = "";
	private String sign = "";
	private String timestamp = "";
	private String region = "";
	private String userinfo;
	//显示账号
	private String accountview = "";
	private List<AccountBean> bindChannel = null;
	
	
	public LoginReturn() {
		super();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getAccountview() {
		return accountview;
	}

	public void setAccountview(String accountview) {
		this.accountview = accountview;
	}

	public List<AccountBean> getBindChannel() {
		return bindChannel;
	}

	public void setBindChannel(List<AccountBean> bindChannel) {
		this.bindChannel = bindChannel;
	}

	public int getLoginTypeCode() {
		// Parses logintype as an integer; a non-numeric or null value falls into the catch, where
		// only the visitor name maps to 10 and anything else stays 0. Examples: "3" gives 3,
		// "LoginType_Quick_Visitor" gives 10, "abc" or null gives 0. Each call also logs the pair.
		int logintypecode = 0;
		try {
			logintypecode = Integer.valueOf(logintype);
		} catch (Exception e) {
			if ("LoginType_Quick_Visitor".equals(logintype))
				logintypecode = 10;
		}
		Log.i(logintype+":"+logintypecode);
		return logintypecode;
	}

	public String getLogintype() {
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}

	/**
	 * Declared after its accessors and, unlike the other strings, starts null, which
	 * getLoginTypeCode turns into 0.
	 */
	private String logintype;

	public boolean isGuest() {
		// True both for a numeric "10" and for the visitor name, since each yields code 10.
		return getLoginTypeCode() == 10;
	}
	
	/**
	 * @brief 获取显示的账号
	 * @return
	 */
	public String getShowAccount() {
		String reStr = accountview;
		// Empty or the literal text "null" counts as missing; e.g. accountview "null", account ""
		// and accountid "123" yield "123". The last fallback is returned as is, even if it is also
		// empty or "null".
		if(TextUtils.isEmpty(reStr)||"null".equals(reStr))reStr = account;
		if(TextUtils.isEmpty(reStr)||"null".equals(reStr))reStr = accountid;
		return reStr;
	}
	
}
