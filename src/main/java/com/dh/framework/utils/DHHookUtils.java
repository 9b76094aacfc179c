package com.dh.framework.utils;

/**
 * Reflection helpers for loading plug-in classes by name.
 */
public final class DHHookUtils {

	private DHHookUtils() {
	}

	/** A new instance of the named class through its no-arg constructor; null when it cannot be made. */
	public static Object getClassInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			return null;
		}
	}
}
