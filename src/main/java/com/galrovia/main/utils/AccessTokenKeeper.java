/*
 * Stores a Weibo OAuth token's uid and token string in a private preferences file and rebuilds an
 * Oauth2AccessToken from them; readAccessToken returns null until writeAccessToken has stored a
 * token.
 */
package com.galrovia.main.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权的 token
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token writes nothing, so any token saved earlier stays in place.
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_UID, token.getUid())
				.putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
	}

	/** 没有保存过时返回 null */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Only the access_token key decides presence; a missing uid is then read back as an empty
		// string.
		if (!sp.contains(KEY_ACCESS_TOKEN)) {
			return null;
		}
		Bundle values = new Bundle();
		values.putString(KEY_UID, sp.getString(KEY_UID, ""));
		values.putString(KEY_ACCESS_TOKEN, sp.getString(KEY_ACCESS_TOKEN, ""));
		return Oauth2AccessToken.parseAccessToken(values);
	}
}
