/*
 * Volley POST request that sends a map of form parameters, optionally with custom headers, and
 * uses Gson to turn the response body into an object of a given class. Volley calls getParams and
 * getHeaders while building the request. It calls parseNetworkResponse on a worker thread to
 * decode the body, then deliverResponse with the parsed object on success. Any decoding failure
 * becomes a ParseError and goes to the error listener instead.
 */
package com.galrovia.main.framework;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 创建一个基于 Gson 的请求
 * 
 * @param <T>
 *            返回类型
 */
public class GsonRequest4Normal<T> extends Request<T> {
	/** 解析 */
	private final Gson mGson = new Gson();
	/**
	 * Target type for Gson; the whole body is parsed as one instance of it.
	 */
	private final Class<T> mClazz;
	private final Response.Listener<T> mListener;
	private Map<String, String> mMap;
	/**
	 * When null, getHeaders falls back to Volley's default headers.
	 */
	private final Map<String, String> mHeaders;

	private final int MY_SOCKET_TIMEOUT_MS = 10000;

	/**
	 * 创建一个 GsonRequest.
	 * 
	 * @param url
	 *            URL 请求地址
	 * @param map
	 *            POST 参数
	 * @param clazz
	 *            应答的解析实体类
	 * @param headers
	 *            请求头信息
	 * @param listener
	 *            请求成功监听器
	 * @param errorListener
	 *            请求失败监听器
	 */
	public GsonRequest4Normal(String url, Map<String, String> map,
			Class<T> clazz, Map<String, String> headers,
			Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mClazz = clazz;
		mListener = listener;
		mMap = map;
		mHeaders = headers;

		// Set retry policy
		RetryPolicy retryPolicy = new DefaultRetryPolicy(
				MY_SOCKET_TIMEOUT_MS,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		// Each attempt waits up to 10 seconds and one retry is allowed; the backoff multiplier
		// raises the retry's timeout, so a silent server can hold the request for more than 20
		// seconds before the error listener fires.
		setRetryPolicy(retryPolicy);
	}

	public GsonRequest4Normal(String url, Map<String, String> mMap,
			Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		this(url, mMap, clazz, null, listener, errorListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, String> getParams() throws AuthFailureError {
		return mMap;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeaders != null ? mHeaders : super.getHeaders();
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result = null;
		try {
			// Charset comes from the Content-Type header, with Volley's default used when none is
			// given.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			Log.i("--->", "data:\n" + jsonString);

			// The parsed cache headers let Volley store this response according to the server's
			// caching directives.
			result = Response.success(mGson.fromJson(jsonString, mClazz),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// All three branches map to ParseError, and the last one catches anything else thrown
			// while decoding, so no exception escapes to Volley.
			result = (Response<T>) Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			result = (Response<T>) Response.error(new ParseError(e));
		} catch (Exception e) {
			e.printStackTrace();
			result = (Response<T>) Response.error(new ParseError(e));
		}

		return result;
	}

}
