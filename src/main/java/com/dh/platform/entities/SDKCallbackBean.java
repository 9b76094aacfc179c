/*
 * Collects the outcome of an SDK login, bind or pay step as strings: cancel flag, error code and
 * message, the original pay info, client and server order ids, the game's memo, channel type and
 * bind id. errCode and channelType have getters only; every other field can be both read and set.
 */
package com.dh.platform.entities;

/**
 * Details of a login, bind or pay result that the SDK records: cancel flag, error, order ids.
 */
public class SDKCallbackBean {

	/**
	 * A String rather than a boolean, so cancellation is stored as text.
	 */
	private String isCancel;
	private String errCode;
	private String errMsg;
	private String oriPayInfo;
	/**
	 * Same name as DHPlatformPayInfo's sdkClientOrder; the server's order id sits beside it.
	 */
	private String sdkClientOrder;
	private String sdkServerOrder;
	private String cpMemo;
	private String channelType;
	private String sdkBindUniqueId;

	public String getIsCancel() {
		return isCancel;
	}

	public void setIsCancel(String isCancel) {
		this.isCancel = isCancel;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getOriPayInfo() {
		return oriPayInfo;
	}

	public void setOriPayInfo(String oriPayInfo) {
		this.oriPayInfo = oriPayInfo;
	}

	public String getSdkClientOrder() {
		return sdkClientOrder;
	}

	public void setSdkClientOrder(String sdkClientOrder) {
		this.sdkClientOrder = sdkClientOrder;
	}

	public String getSdkServerOrder() {
		return sdkServerOrder;
	}

	public void setSdkServerOrder(String sdkServerOrder) {
		this.sdkServerOrder = sdkServerOrder;
	}

	public String getCpMemo() {
		return cpMemo;
	}

	public void setCpMemo(String cpMemo) {
		this.cpMemo = cpMemo;
	}

	public String getChannelType() {
		return channelType;
	}

	public String getSdkBindUniqueId() {
		return sdkBindUniqueId;
	}

	public void setSdkBindUniqueId(String sdkBindUniqueId) {
		this.sdkBindUniqueId = sdkBindUniqueId;
	}
}
