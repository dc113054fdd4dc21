/*
 * Reads and writes app settings in SharedPreferences. Guide flags live in a private "guide_name"
 * file, keyed by activity name and holding the app version code at the time the guide was shown.
 * appId, userKey and userId use plain keys in the default preferences; every other value there is
 * stored under a hashed key, which storeKey scopes to the current userId and globalStoreKey does
 * not. Changing userId therefore switches which scoped values are visible, without deleting
 * earlier ones. Each write uses commit, which saves synchronously before returning.
 */
package com.dalretra.sx.sdk.vshare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class PrefUtils {

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static boolean activityIsGuided(Context context, String actName) {

		if (context == null || actName == null
				|| "".equalsIgnoreCase(actName)) {
			// A null context, null name or empty name counts as not guided.
			return false;
		}

		int curCode = APKUtils.getVersionCode(context);
		SharedPreferences sp = context.getSharedPreferences("guide_name", Context.MODE_PRIVATE);
		// -1 when never set, so any real version code beats it.
		int version = sp.getInt(actName, -1);

		// Example: stored 5 with current code 5 gives true; after an update to code 6 it gives
		// false, so the guide counts as unseen again.
		if (version >= curCode) {
			return true;
		} else {
			return false;
		}
	}

	public static void setIsGuided(Context context, String actName) {

		if (context == null || actName == null
				|| "".equalsIgnoreCase(actName)) {
			// Same inputs rejected as in activityIsGuided, so nothing is stored for them.
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("guide_name", Context.MODE_PRIVATE);
		// Records the current version code, making activityIsGuided true until the version code
		// rises.
		sp.edit().putInt(actName,APKUtils.getVersionCode(context)).commit();
	}
	
	/**
	 * 设置APP ID
	 * 
	 * @param context
	 * @param appId
	 */
	public static void setAppId(Context context, String appId) {
		// Plain key, not user-scoped, so it survives user changes; only clear(Context) removes it.
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putString("appId", appId).commit();
	}

	/**
	 * 获取APP ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppId(Context context) {
		// An empty string when never set.
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString("appId", "");
	}
	
	/**
	 * 设置用户KEY
	 * 
	 * @param context
	 * @param userKey
	 */
	public static void setUserKey(Context context, String userKey) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putString("userKey", userKey).commit();
	}

	/**
	 * 获取用户KEY
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString("userKey", "");
	}

	/**
	 * 设置用户ID
	 * 
	 * @param context
	 * @param userId
	 */
	public static void setUserId(Context context, String userId) {
		// Every storeKey result depends on this value, so setting it changes the keys that the
		// scoped getters and setters use.
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putString("userId", userId).commit();
	}

	/**
	 * 获取用户ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString("userId", "");
	}

	/**
	 * 设置用户姓名
	 * 
	 * @param context
	 * @param userName
	 */
	public static void setUserName(Context context, String userName) {
		// Scoped to the current user, so after setUserId switches users this returns the other
		// user's name, or "" if none.
		setString(context, "Name", userName);
	}

	/**
	 * 获取用户姓名
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context) {
		return getString(context, "Name");
	}

	/**
	 * 设置用户绑定手机号
	 * 
	 * @param context
	 * @param userMobile
	 */
	public static void setUserMobile(Context context, String userMobile) {
		setString(context, "Mobile", userMobile);
	}

	/**
	 * 获取用户绑定手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserMobile(Context context) {
		return getString(context, "Mobile");
	}

	/**
	 * 设置用户绑定邮箱
	 * 
	 * @param context
	 * @param userEmail
	 */
	public static void setUserEmail(Context context, String userEmail) {
		setString(context, "Email", userEmail);
	}

	/**
	 * 获取用户绑定邮箱
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserEmail(Context context) {
		return getString(context, "Email");
	}

	/**
	 * 设置是否询问过读取通讯录
	 * 
	 * @param context
	 * @param alertReadContact
	 */
	public static void setAlertReadContact(Context context,
			Boolean alertReadContact) {
		// Scoped per user, like the name, mobile and email values.
		setBoolean(context, "alert_read_contact", alertReadContact);
	}

	/**
	 * 获取是否询问过读取通讯录
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean getAlertReadContact(Context context) {
		return getBoolean(context, "alert_read_contact");
	}

	/**
	 * The context argument is ignored; the key depends only on id, so any user reads the same
	 * value.
	 */
	private static String globalStoreKey(Context context, String id) {
		return HashUtils.md5("::" + id);
	}

	private static String storeKey(Context context, String id) {
		// Example: userId "u1" and id "Name" give the hash of "u1::Name"; under userId "u2" the
		// same id maps to a different key.
		return HashUtils.md5(getUserId(context) + "::" + id);
	}

	public static boolean hasId(Context context, String id) {
		return PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.contains(storeKey(context, id));
	}

	/**
	 * Checks only the global key; a value set through a scoped setter is not found here.
	 */
	public static boolean hasGlobalId(Context context, String id) {
		return PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.contains(globalStoreKey(context, id));
	}

	public static void clear(Context context) {
		// Wipes the whole default preference file: plain entries such as appId and userId and the
		// scoped and global values of all users, but not the "guide_name" file.
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().clear().commit();
	}

	public static void clear(Context context, String id) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().remove(storeKey(context, id)).commit();
	}

	public static boolean getBoolean(Context context, String id) {
		// Missing keys return false, "" or 0 across these getters.
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getBoolean(
				storeKey(context, id), false);
	}

	public static String getString(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString(
				storeKey(context, id), "");
	}

	/**
	 * Returns a boxed Long; callers that assign it to a long unbox it automatically.
	 */
	public static Long getLong(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getLong(
				storeKey(context, id), 0);
	}

	public static int getInt(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getInt(
				storeKey(context, id), 0);
	}

	public static float getFloat(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getFloat(
				storeKey(context, id), 0);
	}

	/**
	 * Global getters read the user-independent key with the same defaults as the scoped ones.
	 */
	public static boolean getGlobalBoolean(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getBoolean(
				globalStoreKey(context, id), false);
	}

	public static String getGlobalString(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getString(
				globalStoreKey(context, id), "");
	}

	public static Long getGlobalLong(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getLong(
				globalStoreKey(context, id), 0);
	}

	public static int getGlobalInt(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getInt(
				globalStoreKey(context, id), 0);
	}

	public static float getGlobalFloat(Context context, String id) {
		return PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext()).getFloat(
				globalStoreKey(context, id), 0);
	}

	/**
	 * Scoped setters write under the current userId; calling one before setUserId files the value
	 * under whatever userId is stored at that moment.
	 */
	public static void setBoolean(Context context, String id, boolean b) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putBoolean(storeKey(context, id), b).commit();
	}

	public static void setString(Context context, String id, String s) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putString(storeKey(context, id), s).commit();
	}

	public static void setLong(Context context, String id, long l) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putLong(storeKey(context, id), l).commit();
	}

	public static void setInt(Context context, String id, int i) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putInt(storeKey(context, id), i).commit();
	}

	public static void setFloat(Context context, String id, float f) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putFloat(storeKey(context, id), f).commit();
	}

	/**
	 * Global setters share one key per id across all users.
	 */
	public static void setGlobalBoolean(Context context, String id, boolean b) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putBoolean(globalStoreKey(context, id), b).commit();
	}

	public static void setGlobalString(Context context, String id, String s) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putString(globalStoreKey(context, id), s).commit();
	}

	public static void setGlobalLong(Context context, String id, long l) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putLong(globalStoreKey(context, id), l).commit();
	}

	public static void setGlobalInt(Context context, String id, int i) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putInt(globalStoreKey(context, id), i).commit();
	}

	public static void setGlobalFloat(Context context, String id, float f) {
		PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext())
				.edit().putFloat(globalStoreKey(context, id), f).commit();
	}

}
