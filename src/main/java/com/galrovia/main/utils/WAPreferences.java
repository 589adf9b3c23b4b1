/*
 * Static helpers that write, read, remove or wipe string values in a private SharedPreferences
 * file named by each call. The constants are key and file names that callers pass in. Every write
 * commits synchronously on the calling thread.
 */
package com.galrovia.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WAPreferences {
	public static final String SELECT_CITY = "com.galrovia.main.select_city"; // 选择的城市缓存
	public static final String SEARCH_HISTORY = "com.galrovia.main.search_history"; // 搜索历史缓存
	public static final String ORDER_DETAIL = "order_detail"; // 结算时的缓存

	public static final String ADAPTER_ZONE_KEY = "nearbyZoneSelected";
	public static final String ADAPTER_SORT_KEY = "nearbySortSelected";
	public static final String ADAPTER_CATEGORY_KEY = "nearbyCategorySelected";

	public static void writePreference(Context mContext, String xmlName,
			String key, String value) {
		SharedPreferences sp = mContext.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Missing keys read as an empty string, so an absent key and a stored empty value look the
	 * same.
	 */
	public static String readPreference(Context mContext, String xmlName,
			String key) {
		SharedPreferences sp = mContext.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value;
	}

	public static void deletePreference(Context mContext, String xmlName,
			String key) {
		SharedPreferences sp = mContext.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Wipes every key in the named file, not just the keys this class defines.
	 */
	public static void clearPreference(Context mContext, String xmlName) {
		SharedPreferences sp = mContext.getSharedPreferences(xmlName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
