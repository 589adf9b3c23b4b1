/*
 * Builds the signed form fields that each server request sends, and the two WeChat login URLs.
 * getParams serialises a map to JSON and then reuses getParamsV25, so both paths sign the exact
 * JSON string that is sent.
 */
package com.galrovia.main.utils;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口参数：每个请求以表单字段 app_id、params（参数的 JSON）、verify 提交，
 * verify = md5(app_id + params + APP_SECRET) 的小写十六进制。
 */
public class API {
	public static final String APP_ID = "YOUR_API_APP_ID";
	public static final String APP_SECRET = "YOUR_API_APP_SECRET";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/** v2.5 接口：json 为 Params 中参数对象的 JSON */
	public static Map<String, String> getParamsV25(String json) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", APP_ID);
		map.put("params", json);
		// The signature covers the JSON string exactly as it is sent; changing or reformatting
		// params after this call would make verify no longer match.
		map.put("verify", md5(APP_ID + json + APP_SECRET));
		return map;
	}

	/** 旧接口：参数以 Map 给出，同样打包 */
	public static Map<String, String> getParams(Map<String, String> params) {
		return getParamsV25(new Gson().toJson(params));
	}

	/** 微信登录：用 code 换取 access_token */
	public static String getWXAccessToken(String code) {
		return "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WX_APP_ID + "&secret="
				+ WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
	}

	/** 微信登录：取用户信息 */
	public static String getWXInfo(String accessToken, String openId) {
		return "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 through 255, so -1 prints as ff rather
				// than as a negative number; %02x keeps leading zeros, giving 32 characters in
				// all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen; if it does, the error is rethrown unchecked instead of returning an empty
			// signature.
			throw new IllegalStateException(e);
		}
	}
}
