package com.dh.platform.config;

import com.dh.platform.entities.DHPlatformLoginResult;

/**
 * The platform's shared state: the login result of the current user.
 */
public class SdkConfig {

	private final DHPlatformLoginResult loginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return loginResult;
	}
}
