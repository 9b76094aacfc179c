/*
 * Static readers of device facts for the SDK's reports: screen size, Android id and an MD5 of it
 * with brand and model, Wi-Fi MAC, phone identities, build strings, network state, the current
 * time and random strings. The readers that ask a system service turn a missing service or value
 * into "" or false instead of throwing. The Wi-Fi and phone readers do the same for a refused
 * permission.
 */
package com.dh.framework.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Function;

/**
 * Device information the SDK reports.
 */
public final class DHDeviceUtils {

	/**
	 * The 62 letters and digits that getStringRandom picks from.
	 */
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	/**
	 * One shared SecureRandom; it is a java.util.Random, whose methods are thread-safe, so
	 * concurrent callers can share it.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private DHDeviceUtils() {
	}

	public static class Screen {
		private final int width;
		private final int height;

		public Screen(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/** The screen's size in pixels, as the resources see it now. */
	public static Screen getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Screen(metrics.widthPixels, metrics.heightPixels);
	}

	/** An MD5 that names this device: Android id, brand and model. */
	public static String getDeviceMD5(Context context) {
		// The '|' separators keep the three parts apart: id "abc", brand X and model Y hash the
		// text "abc|X|Y". With no Android id, the text starts with '|'.
		return DHSecurityUtils.getMd5(getAndroidId(context) + "|" + Build.BRAND + "|" + Build.MODEL);
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id becomes "", so getDeviceMD5 never hashes the word "null".
		return id != null ? id : "";
	}

	/** The Wi-Fi MAC address, asked up to tries times; "" when the system does not give one. */
	@SuppressLint("HardwareIds")
	public static String getWifiMac(Context context, int tries) {
		// The service is taken from the application context so that it is not bound to an
		// activity's lifetime.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A null service, or tries of 0 or less, skips the loop and returns "". Otherwise tries 3
		// asks up to three times and stops at the first non-null address.
		for (int i = 0; wifi != null && i < tries; i++) {
			try {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null && info.getMacAddress() != null) {
					return info.getMacAddress();
				}
			} catch (SecurityException e) {
				// A refused permission ends the tries at once with "" instead of trying again.
				return "";
			}
		}
		return "";
	}

	/** length random letters and digits. */
	public static String getStringRandom(int length) {
		// Each character is drawn on its own and with equal chance from CHARS. Length 0 gives "",
		// and a negative length throws when the StringBuilder is created.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) returns 0 to 61, always a valid index into CHARS.
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String GetPhoneIEMI(Context context) {
		// The lambda delays the read until fromTelephony calls it, so any exception the read
		// throws is caught there.
		return fromTelephony(context, tm -> tm.getDeviceId());
	}

	@SuppressLint({"HardwareIds", "MissingPermission"})
	public static String GetPhoneIESI(Context context) {
		return fromTelephony(context, tm -> tm.getSubscriberId());
	}

	/** A phone identity; "" without the permission or a phone. */
	private static String fromTelephony(Context context, Function<TelephonyManager, String> read) {
		// RuntimeException also covers the SecurityException thrown when the phone-state
		// permission is missing.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// With no telephony service the read is skipped, and a null result also becomes "".
			String value = tm != null ? read.apply(tm) : null;
			return value != null ? value : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String GetBrand() {
		return Build.BRAND;
	}

	public static String GetPhoneModelName() {
		return Build.MODEL;
	}

	public static String GetSystemVersionRelsase() {
		return Build.VERSION.RELEASE;
	}

	/** The active network's type name ("WIFI", "MOBILE", ...), "" when offline. */
	public static String GetNetTypeName(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null ? info.getTypeName() : "";
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that is active but still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentDate() {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe.
		// Locale.US keeps the digits ASCII whatever the device locale, and the device's default
		// time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which the two callers turn
		// into "" or false.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
