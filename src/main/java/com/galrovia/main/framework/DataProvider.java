/*
 * Holds the Volley queue that the whole app shares, rebuilds it when App.getContext changes, and
 * passes every request URL through rewriteUrl. addRequest tags each request, so a caller can
 * cancel its own requests with cancelAll(tag).
 */
package com.galrovia.main.framework;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.galrovia.main.utils.App;

/**
 * 应用唯一的 Volley 请求队列。
 * 设置了系统属性 app.backend.url（如 http://127.0.0.1:8080/）时，所有请求都发往该地址，保留原来的路径和参数。
 */
public class DataProvider {
	public static final String BACKEND_URL = "app.backend.url";
	private static DataProvider sProvider;
	private final Context mContext;
	private final RequestQueue mQueue;

	private DataProvider(Context appContext) {
		mContext = appContext;
		// The HurlStack rewriter applies rewriteUrl to each request as it is sent, so callers keep
		// building URLs with their normal host.
		mQueue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return DataProvider.rewriteUrl(originalUrl);
			}
		}));
	}

	/**
	 * 队列属于当前的应用（App 保存的 Context）；应用换了（新的进程或测试中的新 Application）就重建，
	 * 旧应用留下的对象发来的请求也进当前的队列
	 */
	public static synchronized DataProvider getProvider(Context context) {
		Context app = App.getContext();
		// Contexts are compared by identity, and only App.getContext is used; the context passed
		// in as the argument is ignored.
		if (sProvider == null || sProvider.mContext != app) {
			if (sProvider != null) {
				// 旧应用的请求一并取消，它们的回应不再送达
				sProvider.mQueue.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> request) {
						return true;
					}
				});
				// Stopping after the cancel ends the old queue's dispatcher threads, so the old
				// queue does no further work.
				sProvider.mQueue.stop();
			}
			sProvider = new DataProvider(app);
		}
		return sProvider;
	}

	public void addRequest(Object tag, Request<?> request) {
		request.setTag(tag);
		mQueue.add(request);
	}

	public void cancelAll(Object tag) {
		mQueue.cancelAll(tag);
	}

	/** 按 app.backend.url 改写地址，未设置时原样返回 */
	public static String rewriteUrl(String url) {
		String base = System.getProperty(BACKEND_URL);
		if (base == null || base.length() == 0) {
			return url;
		}
		int host = url.indexOf("://");
		int path = url.indexOf('/', host < 0 ? 0 : host + 3);
		return (base.endsWith("/") ? base : base + "/") + (path < 0 ? "" : url.substring(path + 1));
	}
}
