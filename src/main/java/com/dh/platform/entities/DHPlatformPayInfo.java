/*
 * Holds one pay request: product, price, quantity, role, area, currency and memo from the game,
 * plus order ids, an SDK memo and the role info the SDK attaches. Only sdkClientOrder, sdk_memo
 * and gameUserInfo have setters; every other field can only be read here.
 */
package com.dh.platform.entities;

/**
 * A pay request of the game (the JSON the game hands to pay): uid, proId, price, proNum, roleId,
 * uname, areaId, proName, rate, memo, currency, plus what the SDK adds.
 */
public class DHPlatformPayInfo {

	private String uid;
	private String proId;
	private float price;
	private int proNum;
	private String roleId;
	private String uname;
	private int areaId;
	private String proName;
	private String rate;
	private String memo;
	private String currency;
	private String remark;
	private String region;
	private String dhorder;
	private String sdkClientOrder;
	/**
	 * No getter exists for sdk_memo, so once written through setSdk_memo it cannot be read back
	 * through this class.
	 */
	private String sdk_memo;
	/**
	 * Held by reference, so later changes to the DHPlatformGameUserInfo object show through here.
	 */
	private DHPlatformGameUserInfo gameUserInfo;

	public String getUid() {
		return uid;
	}

	public String getProId() {
		return proId;
	}

	public float getPrice() {
		return price;
	}

	public int getProNum() {
		return proNum;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getProName() {
		return proName;
	}

	public String getMemo() {
		return memo;
	}

	public String getCurrency() {
		return currency;
	}

	public String getRemark() {
		return remark;
	}

	public String getRegion() {
		return region;
	}

	public String getDhorder() {
		return dhorder;
	}

	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	public void setSdk_memo(String sdk_memo) {
		this.sdk_memo = sdk_memo;
	}

	public void setGameUserInfo(DHPlatformGameUserInfo gameUserInfo) {
		this.gameUserInfo = gameUserInfo;
	}
}
