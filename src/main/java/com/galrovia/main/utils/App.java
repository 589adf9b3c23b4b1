/*
 * Application subclass that runs once at process start: it stores the application context, then
 * sets up sizing, the image loader, crash reporting, usage statistics, push registration and
 * WeChat registration. The rest is static shared state reached from anywhere. Lists of listeners
 * for like, city, upload, user, collection and message events have notify methods that call each
 * listener in turn on the caller's thread. There is also the current city id with lookups through
 * parallel city tables, a lazily built user config and location watcher, and flags and timestamps
 * kept in the default SharedPreferences. Every helper that reads sContext depends on onCreate
 * having run first.
 */
package com.galrovia.main.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galrovia.main.R;
import com.galrovia.main.framework.LocationWatcher;
import com.galrovia.main.framework.WxWbTool;
import com.galrovia.main.pojo.Poi;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class App extends Application {
	/**
	 * Set in onCreate; getConfig, getLocationWatcher and every preference helper read it, so calls
	 * made before that pass null.
	 */
	private static Context sContext;
	private static UserConfig sConfig;
	private static CmInterface.onPoiSelectedListener poiListener;
	/**
	 * Each listener list checks contains before adding, so registering the same listener twice
	 * keeps one entry, and notify calls entries in registration order.
	 */
	private static List<CmInterface.onZanClickListener> zanListeners = new ArrayList<>();
	private static List<CmInterface.onCollectStateChangeLintener> collectListeners = new ArrayList<>();
	private static List<CmInterface.onCityStateListener> cListeners = new ArrayList<>();
	private static List<CmInterface.onUploadStateListener> uploadListeners = new ArrayList<>();
	private static List<CmInterface.OnUsrStateListener> uListeners = new ArrayList<>();
	private static int sCityId;
	/** A-old's city keys, with the code and the name of each at the same index. */
	private static final List<String> CITY_KEYS = Arrays.asList("beijing", "shanghai", "guangzhou", "shenzhen");
	private static final List<String> CITY_NAMES = Arrays.asList("北京", "上海", "广州", "深圳");
	/**
	 * Example: "shanghai" sits at index 1, so it maps to the name 上海 and the code 31.
	 */
	private static final int[] CITY_CODES = {11, 31, 441, 443};
	/** The key of the city the location is in (A-old), and its province and district. */
	public static String realCity = "", locProvince = "", locCity = "";
	/**
	 * A single slot for the drivers-package city listener, separate from cListeners; each
	 * setCityListener call replaces the previous one.
	 */
	private static com.galrovia.main.drivers.CmInterface.onCityStateListener sCityListener;
	/**
	 * User-state listeners from the drivers package; unlike uListeners, they receive the current
	 * login flag.
	 */
	private static List<com.galrovia.main.drivers.CmInterface.OnUsrStateListener> oldUListeners = new ArrayList<>();
	private static List<com.galrovia.main.drivers.CmInterface.onCheckNewMessageListener> messageListeners = new ArrayList<>();
	private static boolean sHasUnreadMessage;
	/**
	 * Not persisted, so every new process starts with it true.
	 */
	private static boolean pushFlag = true;
	public static boolean isBind = false;
    
	private static LocationWatcher sLocationWatcher;
	
	public static Context getContext() {
		return sContext;
	}

	/**
	 * Synchronized so that threads racing on the first call still build one UserConfig, which
	 * every later call returns.
	 */
	public static synchronized UserConfig getConfig() {
		if (sConfig == null) {
			sConfig = UserConfig.getConfig(sContext);
		}
		return sConfig;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any other setup so that static helpers reached during that setup already
        // see a context.
        sContext = this;           
        //初始化整个宽高
        new SizeFactory(this);  
        // 初始化图片加载
        initImageLoader(this);
        /*Bugly上报*/
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);
        // Crash reports are tagged with this fixed user id, not with the logged-in user.
        CrashReport.setUserId("cm");  
        /*小米统计*/
        MiStatInterface.initialize(this, "YOUR_MI_APP_ID",
                "YOUR_MI_APP_KEY", "default");
        
       //信鸽推送
        regXg();
        //向微信注册
        regWx();
        
        MiStatInterface.setUploadPolicy(0,
                0L);
        MiStatInterface.enableLog();
        MiStatInterface.enableExceptionCatcher(true);
        URLStatsRecorder.enableAutoRecord();
        // Passes every recorded HTTP event through unchanged.
        URLStatsRecorder.setEventFilter(new HttpEventFilter() {
            @Override
            public HttpEvent onEvent(HttpEvent event) {
                return event;
            }
        });

        // 获得设备的deviceId
        MiStatInterface.getDeviceID(sContext);
    }
	
	private void regWx() {
		 // If WeChat is missing or unsupported, nothing is registered; the API instance made here
		 // is not kept.
		 if (WxWbTool.isWXAppInstalledAndSupportedNoToast(this)) {  
   		  // 通过WXAPIFactory工厂，获取IWXAPI的实例
             IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true); 
             // 将应用的appId注册到微信
             api.registerApp("YOUR_WX_APP_ID");  
   	    }  
	}

	/**
	 * Runs synchronously on the caller's thread and hands each like listener the article id and
	 * the new state.
	 */
	public static void notifyZanState(int articleId, boolean isZan) {
		for (CmInterface.onZanClickListener l : zanListeners) {
			l.onZanChanged(articleId, isZan);
		}
	}

	public static void registZanStateListener(CmInterface.onZanClickListener l) {
		if (!zanListeners.contains(l)) {
			zanListeners.add(l);
		}
	}

	public static void unregistZanStateListener(CmInterface.onZanClickListener l) {
		if (zanListeners.contains(l)) {
			zanListeners.remove(l);
		}
	}
	
	// 选择地点时的UI同步
	public static void setPoiSelectedListener(CmInterface.onPoiSelectedListener listener) {
		poiListener = listener;
	}
	
	/**
	 * Needs setPoiSelectedListener first; while poiListener is null this call throws
	 * NullPointerException.
	 */
	public static void notifyPoiSelected(Poi poi) {
		poiListener.updatePoiUI(poi);		
	}
	
	// 切换城市时的UI同步
	public static void notifyCityState(int citycode) {
		for (CmInterface.onCityStateListener l : cListeners) {
			l.onCityChanged(citycode);
		}
	}

	public static void registCityStateListener(CmInterface.onCityStateListener l) {
		if (!cListeners.contains(l)) {
			cListeners.add(l);
		}
	}

	public static void unregistCityStateListener(CmInterface.onCityStateListener l) {
		if (cListeners.contains(l)) {
			cListeners.remove(l);
		}
	}
	
	public static void notifyUploadState(int type) {
		for (CmInterface.onUploadStateListener l : uploadListeners) {
			l.onUploadStateChanged(type);
		}
	}

	public static void registUploadStateListener(CmInterface.onUploadStateListener l) {
		if (!uploadListeners.contains(l)) {
			uploadListeners.add(l);
		}
	}

	public static void unregistUploadStateListener(CmInterface.onUploadStateListener l) {
		if (uploadListeners.contains(l)) {
			uploadListeners.remove(l);
		}
	}
	
	/**
	 * Stays 0 until set, and 0 matches none of CITY_CODES.
	 */
	public static int getCurCityId() {
		return sCityId;
	}

	public static void setCurCityId(int cityId) {
		sCityId = cityId;
	}
	
	/** A-old's city key of the current city ("" when it is none of A-old's cities). */
	public static String getCurrentCity() {
		// Linear scan of the code table; e.g. sCityId 441 is at index 2 and yields "guangzhou".
		for (int i = 0; i < CITY_CODES.length; i++) {
			if (CITY_CODES[i] == sCityId) {
				return CITY_KEYS.get(i);
			}
		}
		return "";
	}

	public static void setCurrentCity(String key) {
		// An unknown key stores 0, which getCurrentCity then reports as "".
		sCityId = reflectCityCode(key);
	}

	/**
	 * Maps a key to its display name, e.g. "shenzhen" gives 深圳; unknown keys give "".
	 */
	public static String reflectCity(String key) {
		return CITY_KEYS.contains(key) ? CITY_NAMES.get(CITY_KEYS.indexOf(key)) : "";
	}

	/**
	 * Reverse lookup from name to key, e.g. 北京 gives "beijing".
	 */
	public static String reflectCityName(String name) {
		return CITY_NAMES.contains(name) ? CITY_KEYS.get(CITY_NAMES.indexOf(name)) : "";
	}

	/**
	 * Maps a key to its code, e.g. "beijing" gives 11; an unknown or null key gives 0 because
	 * contains is false.
	 */
	public static int reflectCityCode(String key) {
		return CITY_KEYS.contains(key) ? CITY_CODES[CITY_KEYS.indexOf(key)] : 0;
	}

	public static void setCityListener(com.galrovia.main.drivers.CmInterface.onCityStateListener l) {
		sCityListener = l;
	}

	/** The user agreed to switch to the located city. */
	public static void notifyCityChanged() {
		// Does nothing until setCityListener has been called.
		if (sCityListener != null) {
			sCityListener.onCityChanged();
		}
	}

	public static boolean getIsHasUnreadMessage() {
		return sHasUnreadMessage;
	}

	public static void setIsHasUnreadMessage(boolean isHas) {
		sHasUnreadMessage = isHas;
	}

	public static void notifyMessageState(int visibility) {
		for (com.galrovia.main.drivers.CmInterface.onCheckNewMessageListener l : messageListeners) {
			l.onMessageStateChanged(visibility);
		}
	}

	public static void registMessageListener(com.galrovia.main.drivers.CmInterface.onCheckNewMessageListener l) {
		if (!messageListeners.contains(l)) {
			messageListeners.add(l);
		}
	}

	public static void unregistMessageListener(com.galrovia.main.drivers.CmInterface.onCheckNewMessageListener l) {
		// Removing a listener that was never added does nothing.
		messageListeners.remove(l);
	}

	public static void registUsrStateListener(com.galrovia.main.drivers.CmInterface.OnUsrStateListener l) {
		if (!oldUListeners.contains(l)) {
			oldUListeners.add(l);
		}
	}

	public static void unregistUsrStateListener(com.galrovia.main.drivers.CmInterface.OnUsrStateListener l) {
		oldUListeners.remove(l);
	}

	public static boolean isLogin() {
		// Logged in means the user config currently returns a user object.
		return getConfig().getUesr() != null;
	}
	
	/**
	 * Listeners of this package are called first, with no argument; the drivers-package ones then
	 * get isLogin(), which is evaluated again for each of them.
	 */
	public static void notifyUsrState() {
		for (CmInterface.OnUsrStateListener l : uListeners) {
			l.onStateChanged();
		}
		for (com.galrovia.main.drivers.CmInterface.OnUsrStateListener l : oldUListeners) {
			l.onStateChanged(isLogin());
		}
	}

	public static void registUsrStateListener(CmInterface.OnUsrStateListener l) {
		if (!uListeners.contains(l)) {
			uListeners.add(l);
		}
	}

	public static void unregistUsrStateListener(CmInterface.OnUsrStateListener l) {
		if (uListeners.contains(l)) {
			uListeners.remove(l);
		}
	}
	
	/**
	 * Built lazily from sContext; setLocationNew can swap in another watcher, which later calls
	 * then return.
	 */
	public static synchronized LocationWatcher getLocationWatcher() {
		if (sLocationWatcher == null) {
			sLocationWatcher = new LocationWatcher(sContext);
		}
		return sLocationWatcher;
	}
	
	public static void setLocationNew(LocationWatcher lw) {
		App.sLocationWatcher = lw;
	}

	/**
	 * The double is turned into a String by concatenation; with no location yet it is "".
	 */
	public static String getCurLat() {
		// Example: a latitude of 39.9 gives "39.9".
		return getLocationWatcher().getLocation() == null ? ""
				: getLocationWatcher().getLocation().getLatitude() + "";
    }

	public static String getCurLng() {
		return getLocationWatcher().getLocation() == null ? ""
				: getLocationWatcher().getLocation().getLongitude() + "";
    }
	
	//更新文章收藏状态
	public static void updateCollectors() {
		for (CmInterface.onCollectStateChangeLintener l : collectListeners) {
			l.onCollectStateChanged();
		}
	}
	
	public static void registupdateCollectorsListner(CmInterface.onCollectStateChangeLintener l) {
		if (!collectListeners.contains(l)) {
			collectListeners.add(l);
		}
	}
	
	public static void unregistupdateCollectorsListner(CmInterface.onCollectStateChangeLintener l) {
		if (collectListeners.contains(l)) {
			collectListeners.remove(l);
		}
	}
	
	//注册信鸽推送
	private void regXg() {
		// Push registration and the push service start only happen while pushFlag is true at
		// onCreate.
		if (isPushOpen()) {
			Context context = getApplicationContext();  
			XGPushManager.registerPush(context);
			
			// 启动服务
			// 在XGPushManager.registerPush注册之后启动服务
			Intent service = new Intent(context, XGPushService.class);
			context.startService(service); 
		}
	}
	
	public static boolean isPushOpen() {
		return pushFlag;
	}
	
	public static void setPushOpen(boolean flag) {
		pushFlag = flag;
	}
	
	public static boolean isFirstInstall() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(sContext);
		// Defaults to true while the key has never been written, so it reads true until
		// setFirstInstall runs.
		boolean isFirstInstall = sp.getBoolean(
				"is_first_instal", true);
		return isFirstInstall;
	}

	public static void setFirstInstall() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(sContext);
		// commit writes synchronously, so a read right after this returns false.
		sp.edit().putBoolean("is_first_instal", false)
				.commit();
	}
	
	public static boolean isFirstCreateArticle() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		boolean isFirstInstall = sp.getBoolean("is_first_create_article", true);
		return isFirstInstall;
	}

	public static void setFirstCreateArticle() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		sp.edit().putBoolean("is_first_create_article", false).commit();
	}
	
	public static void setIsHasUnreadFollow(boolean isHas) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		// apply writes to disk in the background, but reads in this process see the new value at
		// once.
		sp.edit().putBoolean("follow_is_has_unread", isHas).apply();
	}
	
	public static boolean getIsHasUnreadFollw() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		return sp.getBoolean("follow_is_has_unread",false);
	}
	
	
	//消息的最后检查时间戳
	public static void setLastCheckMessage(long time){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		sp.edit().putLong("notice_last_checknew",time).apply();
	}
	
	public static long getLastCheckMessage() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		// 0 when no check time has been stored.
		return sp.getLong("notice_last_checknew",0);
	}
	
	/**
	 * Each call reads the stored read counter and writes it back raised by one, and marks this
	 * push id as read. For example, count 4 with id 7 becomes count 5, with "notice_push_id7" set
	 * to true. Calling it again for the same id raises the counter again.
	 */
	public static void writeMessage2Local(int pushId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		sp.edit().remove("notice_push_id" + pushId);
		sp.edit().putInt("notice_readed_count", getMessageCountFromLocal() + 1).apply();
		sp.edit().putBoolean("notice_push_id" + pushId, true).apply();
	}
	
	/**
	 * True only after writeMessage2Local has stored this id.
	 */
	public static boolean getMessageFromLocal(int pushId){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		return sp.getBoolean("notice_push_id" + pushId, false);
	}
	
	public static int getMessageCountFromLocal(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		return sp.getInt("notice_readed_count", 0);
	}
	
	public static void setInstallTime(long pTimeStamp){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		sp.edit().putLong("install_time_v25", pTimeStamp).apply();
	}
	
	/**
	 * 0 when no install time has been stored.
	 */
	public static long getInstallTime(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		long installTime = sp.getLong("install_time_v25", 0);
		return installTime;
	}
	
	public static void setLastRequstFollowTime(long pTimeStamp){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		sp.edit().putLong("last_request_follow_time", pTimeStamp).apply();
	}
	
	public static long getLastRequstFollowTime(){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(sContext);
		long requestTime = sp.getLong("last_request_follow_time", 0);
		return requestTime;
	}
       
    /**
     * Images with an empty URI or a failed load show default_bg, and displayed images are cached
     * in memory. The loader runs five threads below normal priority and handles the newest request
     * first (LIFO). It uses CmConstant.TIMEOUT for both the connect and the read timeout. onCreate
     * calls this before any image is loaded.
     */
    public static void initImageLoader(Context context) {
    	// 设置默认图片
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
    	     .showImageForEmptyUri(R.drawable.default_bg)
    	     .showImageOnFail(R.drawable.default_bg)
    	     .cacheInMemory(true)
    	     .build();
    	
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13).denyCacheImageMultipleSizesInMemory()
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(context, CmConstant.TIMEOUT, CmConstant.TIMEOUT))                  
                .writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }
    
}
