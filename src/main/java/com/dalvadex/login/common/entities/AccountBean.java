/*
 * One entry of a login result's bound-channel list: channel, account id and account, each empty by
 * default.
 */
package com.dalvadex.login.common.entities;

public class AccountBean {
	public String channel = "";
	public String accountid = "";
	public String account = "";
}
