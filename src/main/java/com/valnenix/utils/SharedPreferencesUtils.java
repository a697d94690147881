/*
 * Writes one value at a time into the private preference file named by FILE_NAME and reads strings
 * back from that same file. put picks the typed setter from the value's runtime class, so a key
 * written as a string can be read with getString.
 */
package com.valnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings store (stored login name and password).
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "homeschool";

	/**
	 * Values that are not Integer, Boolean, Long or Float are stored as their toString(), so a
	 * Double 1.5 is stored as "1.5". A null value throws at value.toString().
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, value.toString());
		}
		// commit() writes synchronously, so the value is stored when put returns.
		editor.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
				.getString(key, defValue);
	}
}
