package com.dh.platform.entities;

/**
 * An order the platform server made for a pay: its id and what it is for.
 */
public class DHPlatformOrderResult {

	public String orderid;
	public String proId;
	public String price;
	public String currency;
}
