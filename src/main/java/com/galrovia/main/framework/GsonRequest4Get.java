/*
 * Passes null params to GsonRequest4Normal and overrides getMethod, so Volley sends the request
 * with whatever method the caller gives, such as Request.Method.GET.
 */
package com.galrovia.main.framework;

import com.android.volley.Response;

/**
 * 基于 Gson 的请求，请求方式由调用者给出（微信授权用 GET），没有请求体。
 */
public class GsonRequest4Get<T> extends GsonRequest4Normal<T> {
	private final int mMethod;

	public GsonRequest4Get(int method, String url, Class<T> clazz,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(url, null, clazz, listener, errorListener);
		mMethod = method;
	}

	@Override
	public int getMethod() {
		return mMethod;
	}
}
