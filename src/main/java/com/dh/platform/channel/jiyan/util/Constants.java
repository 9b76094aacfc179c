/*
 * Holds a default base address and a default timeout text as constants.
 */
package com.dh.platform.channel.jiyan.util;

public class Constants {

	public static final String  ADDRESS_DEFAULT_BASE ="https://www.geetest.com/demo/gt/";

	 public static final String TIMEOUT_DEFAULT ="100000";
}
