/*
 * Reads and writes single strings in a named private SharedPreferences file. putString commits
 * synchronously, so it blocks until the value is stored.
 */
package com.example.servicejar;

import android.content.Context;

public class PrefsHelper {
	public static final String prefsName = "servicejar_prefs";

	public static String getString(Context context, String name, String key, String defValue) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void putString(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
