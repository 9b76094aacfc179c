/*
 * Provides small string and byte helpers for the SDK, including the hex encoding used for digests.
 */
package com.dh.framework.utils;

import java.nio.charset.StandardCharsets;

/**
 * Text helpers.
 */
public final class DHTextUtils {

	private DHTextUtils() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static byte[] stringToByte(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Lower-case hex, two digits a byte. */
	public static String byteToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each nibble is masked to 0..15, so the byte's sign does not matter, e.g. -1 (0xFF)
			// gives "ff" and 10 gives "0a".
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
