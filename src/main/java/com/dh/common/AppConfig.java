/*
 * Build constants; DEBUG_ENABLED is parsed when the class loads, so unlike the two strings it is
 * not a compile-time constant.
 */
package com.dh.common;

/**
 * 应用配置类<br/>
 */
public final class AppConfig {
	public static final String BUILD_TYPE = "debug";
	
	/**
	 * 包名<br/>
	 */
	public static final String PACKAGE_NAME = "com.dh.dh";
	
	/**
	 * 是否为调试模式<br/>
	 */
	public static final boolean DEBUG_ENABLED = Boolean.parseBoolean("true");
}
