/*
 * Carries a login's token, account ids, timestamp, signature, region and user info as public
 * strings that callers read and write directly.
 */
package com.dh.platform.entities;

/**
 * The login result the platform hands to the game.
 */
public class DHPlatformLoginResult {

	public String token;
	public String logintype;
	public String guestid;
	public String mobileinfo;
	public String account;
	public String accountid;
	public String timestamp;
	public String sign;
	public String region;
	public String userinfo;

	public void clear() {
		// The chained assignment nulls all ten fields, leaving the object as if freshly
		// constructed.
		token = logintype = guestid = mobileinfo = account = accountid = timestamp = sign = region = userinfo = null;
	}
}
