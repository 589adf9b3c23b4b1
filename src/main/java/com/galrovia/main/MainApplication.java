/*
 * Sets up process-wide services when the app starts. It stores a main-thread Handler in DataStore
 * under "mainHandler", then configures the image loader, the Baidu map SDK, preferences, the
 * request queue and two analytics SDKs, and finally registers for push messages. When push
 * registration succeeds, refreshToken sends the device's push token to the server. It does so only
 * for a logged-in user whose session token has not expired. getMetaData reads a manifest meta-data
 * value and supplies the analytics channel.
 */
package com.galrovia.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import unnamed.ApiParams;
import com.umeng.analytics.MobclickAgent;
import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.BaseResponse2;
import unnamed.CityManager;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import unnamed.DataStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoginManager;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MainApplication extends App {
	/**
	 * Set in onCreate and cleared in onTerminate. Android calls onTerminate only in emulated
	 * processes, so on devices this stays set for the life of the process.
	 */
	public static MainApplication instance = null;
	/**
	 * Created while the Application object is constructed on the main thread, so it posts to the
	 * main Looper.
	 */
	private Handler mainHandler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// Other code can fetch this Handler from DataStore to post work back to the main thread.
		DataStore.getInstance().put("mainHandler", mainHandler);

		// ImageLoader throws if used before init, so it is configured before any screen can
		// display images.
		this.initImageLoader(this);

		SDKInitializer.initialize(getApplicationContext());

		// Both singletons get the application context, so neither keeps a reference to an
		// activity.
		AppPrefs.getInstance().init(getApplicationContext());
		RequestQueue.getInstance().init(getApplicationContext());

		// Null when the manifest has no such string entry, and passed on to setChannel unchanged.
		String channel = getMetaData(this, "UMENG_CHANNEL");
		Configuration configuration = new Configuration()
				.useID()
				.trackAllFragments().setChannel(channel);
		GrowingIO.startWithConfiguration(this, configuration);
		// Turns off the analytics SDK's automatic per-activity page tracking.
		MobclickAgent.openActivityDurationTrack(false);

		// 监听session状态
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String token) {
				// 更新服务器上的token信息
                Log.d("MainApplication", token);
				// onFailure does nothing, so no update is sent when push registration fails.
				refreshToken(token);
			}

			@Override
			public void onFailure(String key, String value) {
			}
		});
	}

	private void refreshToken(String pushToken) {

		// Without a logged-in session, or with an expired one, there is no valid token to send,
		// and the request is skipped.
		if (!LoginManager.getInstance().isLoggedIn()) {
			return;
		}

		if (LoginManager.getInstance().isTokenExpired()) {
			return;
		}

		ApiParams.UpdateTokenParams params = new ApiParams.UpdateTokenParams();
		params.token = LoginManager.getInstance().getToken();
		params.cityCode = CityManager.getInstance().getCityId();
		params.pushToken = pushToken;

		String json = new Gson().toJson(params);
		// The signed string replaces the plain JSON and is what gets posted.
		json = AppContext.getInstance().sign(json);

		// Any response that parses as BaseResponse2 counts as success and marks the token
		// refreshed in LoginManager. Errors are only printed.
		RequestQueue.getInstance().add(
				new JsonRequest("http://api.example/v2/user/android_updatetoken", json,
						BaseResponse2.class,
						new Response.Listener<BaseResponse2>() {
							@Override
							public void onResponse(BaseResponse2 response) {
								LoginManager.getInstance().onTokenRefreshed();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
							}
						}));
	}

	/**
	 * Returns null for a null context, an empty key, an unknown package, a missing meta-data
	 * bundle or an absent key. Bundle.getString also returns null when the stored value is not a
	 * string.
	 */
	public static String getMetaData(Context context, String key) {
		String metaData = null;
		if (context == null || TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			if (null != packageManager) {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (null != applicationInfo) {
					if (applicationInfo.metaData != null) {
						metaData = applicationInfo.metaData.getString(key);
					}
				}

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return metaData;
	}

	/**
	 * Images show default_bg while loading and on failure. Eight loader threads run at priority 3,
	 * below Thread's normal 5. LIFO order serves the most recent request first, and only one size
	 * of each image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions.Builder dbuilder = new DisplayImageOptions.Builder();
		dbuilder.showImageOnLoading(R.drawable.default_bg);
		dbuilder.showImageOnFail(R.drawable.default_bg);
		dbuilder.cacheInMemory(true);
		DisplayImageOptions displayOff = dbuilder.build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.threadPoolSize(8);
		builder.threadPriority(3);
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.memoryCache(new WeakMemoryCache());
		builder.memoryCacheSizePercentage(13);
		builder.denyCacheImageMultipleSizesInMemory();
		builder.defaultDisplayImageOptions(displayOff);
		builder.imageDownloader(new BaseImageDownloader(context,
				CmConstant.TIMEOUT, CmConstant.TIMEOUT));
		ImageLoaderConfiguration imgConfig = builder.build();
		ImageLoader.getInstance().init(imgConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Cleared so the static field no longer references this application.
		instance = null;
	}
}
