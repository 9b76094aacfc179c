package com.dh.platform.utils;

/**
 * The channel name of a login type, as the account SDK numbers its logins: 1 account, 10 guest,
 * 901/902 phone (SMS code, one-click), 1127 WeChat, 1128 QQ, 3029 TapTap.
 */
public final class LoginType {

	private final int type;

	public LoginType(int type) {
		this.type = type;
	}

	/** "account", "guest", "phone", "wechat", "qq", "taptap"; "unknown" for any other type. */
	public String getChannel() {
		switch (type) {
		case 1:
			return "account";
		case 10:
			return "guest";
		case 901:
		case 902:
			return "phone";
		case 1127:
			return "wechat";
		case 1128:
			return "qq";
		case 3029:
			return "taptap";
		default:
			return "unknown";
		}
	}
}
