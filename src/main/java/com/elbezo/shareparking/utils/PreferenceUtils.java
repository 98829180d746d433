/*
 * Reads and writes typed values in one private SharedPreferences file named by prefsName, opening
 * it afresh on every call. Each getter has a variant with a caller-supplied fallback and a "2"
 * variant with a fixed fallback (false, -1 or null). Every writer commits synchronously and
 * reports whether the write reached storage.
 */
package com.elbezo.shareparking.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	/**
	 * Public, non-final and read at every call, so reassigning it sends every later read and write
	 * to a different file, and values stored under the old name are not carried over.
	 */
	public static String prefsName = "com.elbezo.shareparking";

	/**
	 * Throws instead of returning, so the class cannot be instantiated even through reflection.
	 */
	private PreferenceUtils() {
		throw new AssertionError();
	}

	public static boolean getBoolean2(Context context, String key) {
		return getBooleanOrDefault(context, key, false);
	}

	public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defaultValue);
	}

	/**
	 * A missing key yields -1, so a stored -1 cannot be told apart from an absent value; use
	 * getFloatOrDefault when -1 is a legal value. The same holds for getInt2 and getLong2.
	 */
	public static float getFloat2(Context context, String key) {
		return getFloatOrDefault(context, key, -1);
	}

	public static float getFloatOrDefault(Context context, String key, float defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getFloat(key, defaultValue);
	}

	public static int getInt2(Context context, String key) {
		return getIntOrDefault(context, key, -1);
	}

	public static int getIntOrDefault(Context context, String key, int defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getInt(key, defaultValue);
	}

	public static long getLong2(Context context, String key) {
		return getLongOrDefault(context, key, -1L);
	}

	public static long getLongOrDefault(Context context, String key, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getLong(key, defaultValue);
	}

	/**
	 * Returns null when the key is absent; getString below only forwards to this method.
	 */
	public static String getString2(Context context, String key) {
		return getStringOrDefault(context, key, null);
	}

	public static String getString(Context context, String key) {
		return getString2(context, key);
	}

	/**
	 * As with the other getters, reading a key that was stored with a different type throws
	 * ClassCastException instead of falling back to the default.
	 */
	public static String getStringOrDefault(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return sp.getString(key, defaultValue);
	}

	/**
	 * commit blocks the calling thread until the file is written and returns false if the write
	 * failed; the other put methods and remove behave the same way.
	 */
	public static boolean putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean putFloat(Context context, String key, float value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putFloat(key, value);
		return editor.commit();
	}

	public static boolean putInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean remove(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		return editor.commit();
	}

}
