package com.selverel.libs.activities;

import com.selverel.utils.MultiplexRunnable;

/**
 * Lets the application answer the library screens' events through one MultiplexRunnable.
 */
public class Config {
	/**
	 * Null until the application sets one; every run then answers null.
	 */
	static MultiplexRunnable onEvent = null;

	public static void setOnEventRunnable(MultiplexRunnable runnable) {
		onEvent = runnable;
	}

	/**
	 * The runnable's answer, or null when none is set.
	 */
	public static Object run(Object caller, int num) {
		if (onEvent == null) {
			return null;
		}
		return onEvent.run(caller, num);
	}

	/**
	 * An Integer answer, or 0 for any other.
	 */
	public static int runInt(Object caller, int num) {
		Object val = run(caller, num);
		// A null answer, as when no runnable is set, also gives 0.
		return (val instanceof Integer) ? (Integer) val : 0;
	}

	/**
	 * Boolean as is, nonzero Integer as true, anything else as false.
	 */
	public static boolean runBoolean(Object caller, int num) {
		Object val = run(caller, num);
		if (val instanceof Boolean) {
			return (Boolean) val;
		}
		// Null fails both instanceof checks and so reads as false.
		return (val instanceof Integer) && ((Integer) val).intValue() != 0;
	}
}
