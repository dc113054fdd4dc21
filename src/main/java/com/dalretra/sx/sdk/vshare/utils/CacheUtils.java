package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The response cache, kept in the app's preferences so that a new process reads it back.
 */
public class CacheUtils {

	private static final String CACHE_NAME = "vshare_cache";

	public static String makeKey(String s) {
		return HashUtils.md5(s);
	}

	public static void put(Context c, String key, String value) {
		prefs(c).edit().putString(key, value).commit();
	}

	public static String get(Context c, String key) {
		return prefs(c).getString(key, null);
	}

	public static void clear(Context c, String key) {
		prefs(c).edit().remove(key).commit();
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
	}
}
