/*
 * Shows fetched points of interest on an AMap 2D map, grouped into clusters, and opens a picture
 * pager when a point is tapped. The arguments read in onCreate pick one of three list endpoints
 * and fill the request fields. onCreateView then sets up the map and sends the request. A
 * successful response becomes marker options on a background thread and is handed back through the
 * handler h, where resetMarks keeps only the on-screen markers and merges them into clusters.
 * Every finished camera move sends h another message, so clusters are rebuilt for the new view.
 */
package com.galrovia.main.frag;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.NearbyShowPicAdapter;
import com.galrovia.main.customCom.MyMarkerCluster;
import com.galrovia.main.utils.API;
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.image.ShowImageBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.PoiMapBean;
import com.galrovia.main.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// 地图点在地图上
public class NearByMapFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AMap.OnMarkerClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener,
		AMap.OnCameraChangeListener {
	/**
	 * Backing field for getInstance: every call after the first returns this same object, so the
	 * fetched bean and marker lists are shared by all callers.
	 */
	private static NearByMapFragment mFragment;
	private View mParentView;
	/**
	 * Holds the latest successful response, replaced in getPoi and read by the marker thread and
	 * by show through the index stored in MarkerDic.
	 */
	private PoiMapBean mBean;

	private MapView mapView; // 高德地图view
	private AMap aMap;
	private LocationSource.OnLocationChangedListener mListener; // 定位listera
	private LocationManagerProxy mAMapLocationManager;

	private ViewPager mViewPager; // 图片查看器
	private ShowImageBean mShowImageBean; // 图片查看实体类

	/**
	 * Passed unchanged to every MyMarkerCluster built in resetMarks.
	 */
	private static final int CLUSTER_RADIUS = 60;

	/**
	 * Only seeds mCurZoom; the first camera move in setUpMap uses zoom 10.
	 */
	private static final float mInitZoom = 12;
	
	/**
	 * Request fields filled by initParams according to the map_from argument and sent by
	 * getParams.
	 */
	private Params.SectionMap p;
	private int showPicNum;
	private LinearLayout mDivider;
	private RelativeLayout mInfoPop;

	/**
	 * Full display size in pixels, taken in onCreate; resetMarks uses it as the on-screen test
	 * range, bounds included.
	 */
	private int width, height;
	private String mKeyWord;

	private static final LatLng SH_LATLNG = new LatLng(31.231707, 121.472641);
	private static final LatLng SZ_LATLNG = new LatLng(22.546999, 114.085945);
	private static final LatLng GZ_LATLNG = new LatLng(23.125177, 113.280640);
	private static final LatLng BJ_LATLNG = new LatLng(39.931865, 116.387170);
	/**
	 * Maps each fetched POI position to its index in pMapList, so a tapped marker can be traced
	 * back to its POI. Two POIs at the same position keep only the later index.
	 */
	private HashMap<LatLng, Integer> MarkerDic = new HashMap<LatLng, Integer>();
	/**
	 * Marker options for every fetched POI, filled on the main thread through the handler.
	 */
	private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
	/**
	 * Subset of markerOptionsList whose projected point lies on screen, rebuilt on each
	 * resetMarks.
	 */
	private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();

	/**
	 * Half-size bitmaps keyed by URL, filled by isCacheBmp.
	 */
	HashMap<String, Bitmap> hMap = new HashMap<String, Bitmap>();

	public static NearByMapFragment getInstance() {
		if (mFragment == null)
			mFragment = new NearByMapFragment();
		return mFragment;
	}

	/**
	 * Updated on every camera change; when it equals 20, resetMarks gives each marker its own
	 * cluster.
	 */
	private float mCurZoom = mInitZoom;

	
	private String from;
	/**
	 * In collect mode, "-1" makes getParams send the user token, and any other value is sent as
	 * other_uid.
	 */
	private String otherUid = "-1"; // 是否由其他人点进来，是其他人ID

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		mBean = new PoiMapBean();
		initParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.nearby_map_frag, container, false);
		initView();
		// The map view needs this lifecycle call before its map is used, so it comes ahead of
		// initMap.
		mapView.onCreate(savedInstanceState);
		initMap();
		// Sent after the map is set up, because the response handler clears aMap and draws on it.
		getPoi();
		return mParentView;
	}

	private void initView() {
		mapView = (MapView) mParentView.findViewById(R.id.home_nearby_map); // 高德地图view
		mViewPager = (ViewPager) mParentView.findViewById(R.id.home_nearby_map_pager); // 图(全屏)片查看器
		mDivider = (LinearLayout) mParentView.findViewById(R.id.divider); // 分页器
																			// 小圆点
		mInfoPop = (RelativeLayout) mParentView.findViewById(R.id.rl_info_pop_show);
	}

	private void initMap() {
		// Listeners and the starting camera are applied whenever the view supplies a new map.
		AMap map = mapView.getMap();
		if (aMap != map) {
			aMap = map;
			setUpMap();
		}
	}

	private void setUpMap() {
		// 设置小蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		// Fully transparent stroke and fill hide the accuracy circle, leaving only the icon
		// anchored at its centre.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.anchor((float) 0.5, (float) 0.5);// 设置小蓝点的锚点
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getRealCenter(), 10.0f));
		
	}
	
	/**
	 * Maps the four known city names to their fixed coordinates; any other name centres on the
	 * stored current position.
	 */
	public LatLng getRealCenter() {
		String city = App.getCurrentCity();
		if (city.equals("beijing")) {
			return BJ_LATLNG;
		}else if (city.equals("shanghai")) {
			return SH_LATLNG;
		}else if (city.equals("guangzhou")) {
			return GZ_LATLNG;
		}else if (city.equals("shenzhen")) {
			return SZ_LATLNG;
		}else {
			// App.getCurLat and App.getCurLng are parsed as doubles, so a non-numeric value throws
			// NumberFormatException here.
			return new LatLng(Double.parseDouble(App.getCurLat()), Double.parseDouble(App.getCurLng()));
		}
	}

	/**
	 * Any value other than "collect" or "search", including the "novalue" default, selects the
	 * section list endpoint.
	 */
	public String getFromAPI() {
		if (from.equals("collect")) {
			return "v2/favorite/listmap";
		} else if (from.equals("search")){
			return "v2/search/listmap";
		} else {
			return "v2/section/listmap";
		}
		
	}

	private void getPoi() {
		showProgress("");
		// On success the progress indicator stays up until the marker thread hides it; a failed or
		// rejected response hides it at once.
		query(new GsonRequest<PoiMapBean>("https://apiv2.citytips.example/" + getFromAPI(), API.getParams(getParams()), PoiMapBean.class, new Response.Listener<PoiMapBean>() {
			@Override
			public void onResponse(PoiMapBean bean) {
				if (bean != null && bean.isOk()) {
					mBean = bean;
					addMarkersToMap();
				} else
					NearByMapFragment.this.hideProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				NearByMapFragment.this.hideProgress();
				error.printStackTrace();
			}
		}));
	}

	private void show(int index) {
		mShowImageBean = new ShowImageBean();
		// index comes from MarkerDic, so it always points into the same pMapList the markers were
		// built from.
		PoiMapBean.Body.MapInfo.PoiItem temp = mBean.body.pMapInfo.pMapList.get(index);
		for (int i = 0; i < temp.pSectionList.size(); i++) {
			// Takes only the first picture of each section, so every section needs at least one
			// picture. address, sectionId and sectionTitle are overwritten on each pass and end up
			// holding the last section's values.
			mShowImageBean.urls.add(temp.pSectionList.get(i).pPicList.get(0));
			mShowImageBean.address = temp.pName;
			mShowImageBean.sectionId = temp.pSectionList.get(i).pSectinoId;
			mShowImageBean.sectionTitle = temp.pSectionList.get(i).pSectionTitle;
		}
		NearbyShowPicAdapter mAdapter = new NearbyShowPicAdapter(getActivity(), mShowImageBean, true);
		showPicNum = mAdapter.getCount();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Dots are rebuilt for the new page count; for example, three sections give three dots.
		reloadDividerDock(showPicNum);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int selectedPageNum) {
		// Dot i shows the selected image only when i equals the selected page, so exactly one dot
		// is highlighted when the counts match.
		int dockNum = mDivider.getChildCount();
		for (int i = 0; i < dockNum; i++) {
			View v = mDivider.getChildAt(i);
			if (v != null && i != selectedPageNum) {
				((ImageView) v).setImageResource(R.drawable.view_pager_divider_normal);
			} else if (v != null && i == selectedPageNum) {
				((ImageView) v).setImageResource(R.drawable.view_pager_divider_select);
			}
		}
	}

	private void reloadDividerDock(int num) {
		mDivider.removeAllViews();

		// A single page shows no dots at all.
		if (num > 1) {
			for (int i = 0; i < num; i++) {
				ImageView image = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(8, 0, 8, 0);
				if (i == mViewPager.getCurrentItem()) {
					image.setImageResource(R.drawable.view_pager_divider_select);
				} else {
					image.setImageResource(R.drawable.view_pager_divider_normal);
				}
				mDivider.addView(image, lp);
			}
		}
	}
	

	private void initParams() {
		Bundle args = getArguments();
		p = new Params.SectionMap();
		// A missing keyword becomes "novalue"; getParams sends it only in search mode.
		mKeyWord = getArguments().getString("keyword", "novalue");
		from = args.getString("map_from", "novalue");
		// collect mode sets no user_id or is_nearby; search mode forces tag_id "-1" and is_nearby
		// "0"; the default mode reads both from the arguments, with is_nearby defaulting to "1".
		if (from.equals("collect")) {
			
			p.city = App.getCurrentCity();
			p.areaid = args.getString("areaid", "-1");
			p.childcatid = args.getString("childcatid", "-1");
			p.catid = args.getString("catid", "-1");
			p.tag_id = "-1";
			p.curlat = App.getCurLat();
			p.curlng = App.getCurLng();
			p.sortway = args.getString("sortway", "time");
			otherUid = getArguments().getString("other_id", "-1");
		} else if (from.equals("search")) {
			
			p.city = App.getCurrentCity();
		    p.user_id =	App.getConfig().getUID();
			p.areaid = args.getString("areaid", "-1");
			p.childcatid = args.getString("childcatid", "-1");
			p.catid = args.getString("catid", "-1");
			p.tag_id = "-1";
			p.curlat = App.getCurLat();
			p.curlng = App.getCurLng();
			p.sortway = args.getString("sortway", "time");
			p.is_nearby = "0";
		} else {
			p.city = App.getCurrentCity();
			p.user_id =	App.getConfig().getUID();
			p.areaid = args.getString("areaid", "-1");
			p.childcatid = args.getString("childcatid", "-1");
			p.catid = args.getString("catid", "-1");
			p.tag_id = args.getString("tagid", "-1");
			p.curlat = App.getCurLat();
			p.curlng = App.getCurLng();
			p.sortway = args.getString("sortway", "time");
			p.is_nearby = args.getString("isNearby", "1");
		}
	}

	private Map<String, String> getParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", p.city);
		// In collect mode, "-1" sends the user token for the caller's own list; otherwise it sends
		// the other user's id and no user id.
		if (from.equals("collect")) {
			if (otherUid.equals("-1")) {
				params.put("access_token", App.getConfig().getUserToken());
			} else {
				params.put("other_uid", otherUid);
			}
		} else {
			// A user id of 0 is sent as an empty string rather than "0".
			params.put("user_id", p.user_id == 0 ? "" : p.user_id+"");
		}
		params.put("areaid", p.areaid);
		params.put("childcatid", p.childcatid);
		params.put("catid", p.catid);
		params.put("tag_id", p.tag_id);
		params.put("curlng", p.curlng);
		params.put("curlat", p.curlat);
		params.put("is_nearby", p.is_nearby);
		// Search requests carry the keyword in place of sortway, so the two are never sent
		// together.
		if (from.equals("search")) {
			params.put("keyword", mKeyWord);
		} else {
			params.put("sortway", p.sortway);
		}
		return params;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only a marker sitting exactly on a fetched POI position opens the pager; any other
		// marker zooms the camera in one level so its cluster can split.
		if (MarkerDic.containsKey(marker.getPosition())) {
			mInfoPop.setVisibility(View.VISIBLE);
			int index = MarkerDic.get(marker.getPosition());
			show(index);
		} else {
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
		}
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	private void addMarkersToMap() {
		// Cleared on the main thread before the worker starts, so the old markers are gone before
		// the new lists arrive.
		aMap.clear();
		MarkerDic.clear();
		markerOptionsList.clear();
		new Thread(new Runnable() { // 在线程中生成标记点
					public void run() {
						PoiMapBean.Body.MapInfo.PoiItem tempPoi = new PoiMapBean.Body.MapInfo.PoiItem();
						final HashMap<LatLng, Integer> dic = new HashMap<LatLng, Integer>();
						final ArrayList<MarkerOptions> list = new ArrayList<MarkerOptions>();
						int maxNum = mBean.body.pMapInfo.pMapList.size();
						for (int i = 0; i < maxNum; i++) {
							tempPoi = mBean.body.pMapInfo.pMapList.get(i);
							MarkerOptions markerOption = new MarkerOptions();
							// pLat and pLng are strings parsed as doubles; a bad value throws
							// inside the worker thread.
							markerOption.position(new LatLng(Double.parseDouble(tempPoi.pLat), Double.parseDouble(tempPoi.pLng)));
							markerOption.draggable(true);
							// The key is the marker's position, and the value is i, which show
							// later uses to index pMapList.
							dic.put(markerOption.getPosition(), i);
							list.add(markerOption);
						}
						// h is bound to the thread that created the fragment. This post is queued
						// ahead of the empty message below, so the lists are filled before
						// resetMarks runs.
						h.post(new Runnable() {
							public void run() {
								MarkerDic.putAll(dic);
								markerOptionsList.addAll(list);
							}
						});
						NearByMapFragment.this.hideProgress();
						h.sendEmptyMessage(0);
					}
				}).start();
	}

	/**
	 * Halves both sides with filtering, for example 200x100 into 100x50.
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) 0.5, scaleHeight = (float) 0.5;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	/**
	 * On a miss, downloads through BitmapTool and stores a half-size copy under the URL.
	 */
	public Bitmap isCacheBmp(String url) {
		Bitmap bmp;
		if (hMap.containsKey(url)) {
			bmp = hMap.get(url);
		} else {
			Bitmap bmp1 = BitmapTool.GetLocalOrNetBitmap(url);
			hMap.put(url, zoomBitmap(bmp1));
			bmp = zoomBitmap(bmp1);
		}
		return bmp;
	}
	

	/**
	 * Any message reruns resetMarks; both the marker thread and onCameraChangeFinish send one.
	 */
	private Handler h = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			resetMarks();
			return false;
		}

	});

	public void resetMarks() {
		System.out.println("zoomlevel:" + aMap.getCameraPosition().zoom);
		System.out.println("markerOptionsList.size():" + markerOptionsList.size());
		// The projection reflects the current camera, so clusters are formed in screen terms for
		// this view only.
		Projection projection = aMap.getProjection();
		markerOptionsListInView.clear();
		for (MarkerOptions mp : markerOptionsList) {
			Point p = projection.toScreenLocation(mp.getPosition());
			// A point counts as on screen when 0 <= x <= width and 0 <= y <= height.
			if (p.x >= 0 && p.y >= 0 && p.x <= width && p.y <= height) {
				markerOptionsListInView.add(mp);
			}
		}

		// Greedy grouping: each on-screen marker joins the first cluster whose bounds contain it,
		// or else starts a new one. For example, if A starts cluster 1, B falls inside its bounds
		// and C does not, the map ends with two markers.
		ArrayList<MyMarkerCluster> clustersMarker = new ArrayList<MyMarkerCluster>();
		for (MarkerOptions mp : markerOptionsListInView) {
			if (mCurZoom == 20) { // 最高的放大比例
				clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
				continue;
			}
			if (clustersMarker.size() == 0) {
				clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
				continue;
			} else {
				boolean isIn = false;
				for (MyMarkerCluster cluster : clustersMarker) {
					if (cluster.getBounds().contains(mp.getPosition())) {
						cluster.addMarker(mp);
						isIn = true;
						break;
					}
				}
				if (!isIn) {
					clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
				}

			}
		}
		// Each cluster settles its final position and icon before the old markers are cleared,
		// then one marker per cluster is drawn.
		for (MyMarkerCluster mmc : clustersMarker) {
			mmc.setpositionAndIcon();
		}
		aMap.clear();
		for (MyMarkerCluster cluster : clustersMarker) {
			aMap.addMarker(cluster.getOptions());
		}

	}

	/*******************************************************************************************************************************
	 * about LocationSource
	 *
	 *******************************************************************************************************************************/

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwards fixes to the map's listener only while the layer is active.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created once per activation, requesting updates from the "lbs" provider
		// every 2000 ms or 10 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Reset to null so the next activate builds a fresh manager.
		mAMapLocationManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view must receive the host's lifecycle calls, and each of the overrides below
		// forwards one.
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops all markers and lookups with the view, so a recreated view starts empty until
		// getPoi refills them.
		markerOptionsList.clear();
		markerOptionsListInView.clear();
		MarkerDic.clear();
		aMap.clear();
		mapView.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onMapClick(LatLng latLng) {
		mInfoPop.setVisibility(View.GONE);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Recorded continuously during movement so resetMarks sees the latest zoom.
		mCurZoom = cameraPosition.zoom;
		System.out.println("zoomlevelchange:" + cameraPosition.zoom);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		System.out.println("zoomlevelfinish:" + cameraPosition.zoom);
		// Rebuilds clusters after every pan or zoom has settled, through the same handler as the
		// initial load.
		h.sendEmptyMessage(0);
	}
}
