package com.dh.framework.utils;

import com.dh.platform.utils.PlatformLoader;

/**
 * Access to other union plug-ins by channel name.
 */
public final class DHUnionUtils {

	private DHUnionUtils() {
	}

	/** The plug-in com.dh.platform.channel.&lt;name&gt;.DHPlatform2&lt;name&gt;, or null. */
	public static Object getPlatformUnionImpl(String channelName) {
		return PlatformLoader.getChannelPlatform(channelName);
	}
}
