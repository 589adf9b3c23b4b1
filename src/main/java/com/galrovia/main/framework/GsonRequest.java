/*
 * Adds nothing to GsonRequest4Normal; each constructor argument is passed on to it unchanged.
 */
package com.galrovia.main.framework;

import com.android.volley.Response;

import java.util.Map;

/**
 * 基于 Gson 的 POST 请求（表单字段见 API.getParamsV25），即 GsonRequest4Normal。
 */
public class GsonRequest<T> extends GsonRequest4Normal<T> {

	public GsonRequest(String url, Map<String, String> params, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, params, clazz, listener, errorListener);
	}
}
