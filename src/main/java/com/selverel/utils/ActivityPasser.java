package com.selverel.utils;

import java.util.HashMap;

/**
 * Process-wide hand-over between screens: one store, written with set or put and read with get.
 */
public class ActivityPasser {
	/**
	 * Static, so values outlive the screens that wrote them until clear; a second write under a
	 * key replaces the first.
	 */
	static HashMap<String, Object> store = new HashMap<String, Object>();

	public static void set(String key, Object value) {
		store.put(key, value);
	}

	public static void put(String key, Object value) {
		set(key, value);
	}

	public static Object get(String key) {
		return store.get(key);
	}

	public static void putInt(String key, int value) {
		set(key, value);
	}

	/**
	 * Gives def when nothing, or something other than an Integer, is stored under the key.
	 */
	public static int getInt(String key, int def) {
		Object val = store.get(key);
		// A Boolean or String stored under the key also gives def.
		return (val instanceof Integer) ? (Integer) val : def;
	}

	public static void putBoolean(String key, boolean value) {
		set(key, value);
	}

	public static void putString(String key, String value) {
		set(key, value);
	}

	public static void clear() {
		store.clear();
	}
}
