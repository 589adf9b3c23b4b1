/*
 * Shows nearby points of interest as clustered markers on a map, with a bottom pager of pictures
 * for a tapped point. loadData fetches a PoiMapBean; addMarkersToMap turns it into marker options
 * off the main thread; the handler h then runs resetMarks, which keeps the on-screen markers,
 * groups them and redraws the map. Every camera move ends in resetMarks again, so clustering
 * tracks the current view. MarkerDic links a marker position back to its entry in mBean, which
 * onMarkerClick and show use to fill the pager and its dot row.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.pojo.ShowImage;
import com.galrovia.main.retbean.PoiMapBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 附近的
 */
public class MapFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
		AMap.OnMarkerClickListener, LocationSource, AMapLocationListener,
		AMap.OnMapClickListener, AMap.OnCameraChangeListener {
	
	/**
	 * Passed to every MyMarkerCluster that resetMarks creates.
	 */
	private static final int CLUSTER_RADIUS = 60;//图片的聚类中心距离 
	
	/**
	 * Message code the background marker build sends to h; only this code also hides the loading
	 * indicator.
	 */
	public static final int FRAG_ID05 = 5;
	
	private View mParentView;
	private LinearLayout mPinnedList;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Factory that carries the section parameters in the arguments bundle under "params", which
	 * onCreate reads back.
	 */
	public static Fragment getItem(Params.SectionList param) {
		MapFragment f = new MapFragment();
		Bundle b = new Bundle();
		b.putSerializable("params", param);
		f.setArguments(b);
		return f;
	}

	private PoiMapBean mBean;
	private Params.SectionList mParams;
	private ImageView mIvLoading;
	private Animation mRotateAnim;
	private LinearLayout mRefreshBtnLL;
	
	private TextView mRefreshBtn;
	private RelativeLayout mRefreshCon;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen size read below sets the box resetMarks uses to decide which markers are
		// visible.
		mParams = (Params.SectionList) getArguments().getSerializable("params");
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		mBean = new PoiMapBean();
		mRotateAnim = Helper.getAnimation(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Returning true consumes every touch on the root view, so taps on empty areas do not pass
		// through to views underneath.
		mParentView = inflater.inflate(R.layout.nearby_map_frag, container, false);
		// 点击空白区域不生效
		mParentView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		// Order matters: initView finds mapView, mapView must get onCreate before getMap is used
		// in initMap, and loadData needs the map ready for its markers.
		initView();
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		initMap();
		loadData();
		return mParentView;
	}

	private void closeSelf() {
		// A nested fragment must be hidden through its parent's child manager; a top-level one
		// uses the activity's manager.
		FragmentManager fm=this.getParentFragment()==null?getActivity().getSupportFragmentManager():this.getParentFragment().getChildFragmentManager();
		fm.beginTransaction().hide(this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	private void initView()
	{
		mPinnedList=(LinearLayout)mParentView.findViewById(R.id.ll_list);
		mPinnedList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mBarListener must already be set through setOnBarClickListener, or this tap
				// throws a NullPointerException.
				mBarListener.refreshByFilter(5, null, true);
				closeSelf();
			}
		});
		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		mapView = (MapView) mParentView.findViewById(R.id.home_nearby_map);
		mViewPager = (ViewPager) mParentView.findViewById(R.id.home_nearby_map_pager);
		mDivider = (LinearLayout) mParentView.findViewById(R.id.divider);
		mInfoPop = (RelativeLayout) mParentView.findViewById(R.id.rl_info_pop_show);// 最下面的弹出框
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap()
	{
		// Setup runs again whenever the view hands out a different map instance, so listeners and
		// style are always bound to the live map.
		if (aMap == null || aMap != mapView.getMap())
		{
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap()
	{
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		// Alpha 0 for both stroke and fill hides the accuracy circle and leaves only the location
		// icon.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.anchor(0.5f, 0.5f);// 设置小蓝点的锚点
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setLocationSource(this);// 设置定位资源
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);// 设置marker的点击事件
		aMap.setOnMapClickListener(this);// 地图点击
		aMap.setOnCameraChangeListener(this);
		// Opens at zoom 10; mCurZoom is then updated by onCameraChange.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getRealCenter(), 10.0f));// 设置地图中心点和地图缩放级别
	}
	
	private static final LatLng SH_LATLNG=new LatLng(31.231707,121.472641);
	//上海： (31.231707,121.472641)
	private static final LatLng SZ_LATLNG=new LatLng(22.546999,114.085945); 

	private static final LatLng GZ_LATLNG=new LatLng(23.125177,113.280640); 

	private static final LatLng BJ_LATLNG=new LatLng(39.931865,116.387170); 
	private static final LatLng HK_LATLNG=new LatLng(22.31958944, 114.17816162); 

	/**
	 * Maps the current city id to a fixed centre, for example id 21 returns SH_LATLNG; any other
	 * id falls back to the stored latitude and longitude strings, and Double.parseDouble throws if
	 * those are null or not numeric.
	 */
	public LatLng getRealCenter(){
		int cityId=App.getCurCityId();
		if(cityId==11){
			return BJ_LATLNG;
		}else if(cityId==21){
			return SH_LATLNG;
		}else if(cityId==441){
			return GZ_LATLNG;
		}else if(cityId==443){
			return SZ_LATLNG;
		}else if(cityId==81){//11 北京 21 上海 441 广州 443 深圳 81 香港
			return HK_LATLNG;
		}
		return new LatLng(Double.parseDouble(App.getCurLat()),Double.parseDouble(App.getCurLng()));
	}
	/**
	 * Switches between the spinning indicator and the refresh button; clearing before starting
	 * restarts the rotation instead of stacking it.
	 */
	public void showLoading(boolean isShow) {
		if(isShow){
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		}else{
			mIvLoading.clearAnimation();
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * On success the indicator stays up until the marker build sends FRAG_ID05; a failed or
	 * unsuccessful response hides it at once, which shows the refresh button for a retry.
	 */
	private void loadData() {
		showLoading(true);
		query(new GsonRequest<PoiMapBean>("http://apiv25.example/v2/section/listmap",
				API.getParamsV25(getParams()), PoiMapBean.class,
				new Response.Listener<PoiMapBean>() {
					@Override
					public void onResponse(PoiMapBean bean) {
						if (bean != null && bean.isSuccess()) {
							mBean = bean;
							addMarkersToMap();// 往地图上添加marker
						}else{
							showLoading(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						showLoading(false);
						arg0.printStackTrace();
					}
				}));
	}

	private ShowImage mShowImageBean;
	/**
	 * Collects the first picture URL of each section of the chosen point; address, sectionId and
	 * sectionTitle are overwritten on each pass, so they end up holding the last section's values.
	 */
	private void show(final int index) {// 更新信息
		mShowImageBean = new ShowImage();
		Poi p = null;
		p = mBean.body.pMapList.get(index);
		for (int i = 0; i < p.pSectionList.size(); i++) {
			mShowImageBean.urls.add(p.pSectionList.get(i).pPicUrl.get(0));
			mShowImageBean.address = p.pName;
			mShowImageBean.sectionId = p.pSectionList.get(i).pSectionId;
			mShowImageBean.sectionTitle = p.pSectionList.get(i).pTitle;
		}
		NearbyShowPicAdapter mAdapter = new NearbyShowPicAdapter(getActivity(), mShowImageBean,true);
		// The adapter's count decides how many dots reloadDividerDock draws.
		showPicNum = mAdapter.getCount();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		reloadDividerDock(showPicNum);
	}

	private int showPicNum;

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Paints the dot at the selected index with the selected image and all others as normal; null
	 * children are skipped.
	 */
	@Override
	public void onPageSelected(int selectedPageNum) {
		int dockNum = mDivider.getChildCount();
		for (int n = 0; n < dockNum; n++) {
			View v = mDivider.getChildAt(n);
			if (v != null && n != selectedPageNum) {
				((ImageView) v)
						.setImageResource(R.drawable.view_pager_divider_normal);

			} else if (v != null && n == selectedPageNum) {
				((ImageView) v)
						.setImageResource(R.drawable.view_pager_divider_select);
			}
		}
	}

	private void reloadDividerDock(int num) {
		mDivider.removeAllViews();
		// For example, three pictures give three dots with 8 px side margins, the one at the
		// pager's current item selected.
		if (num > 1)// 仅有一张图片时不显示Divider
		{
			for (int i = 0; i < num; i++) {
				ImageView image = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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

	private String getParams() {
		// The section parameters are sent as JSON through API.getParamsV25.
		return new Gson().toJson(mParams);
	}


	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker whose position equals a point's coordinates opens that point's pictures; any
		// other position zooms the camera in one level.
		if (MarkerDic.containsKey(marker.getPosition())) {
			mInfoPop.setVisibility(View.VISIBLE);

			int index = MarkerDic.get(marker.getPosition());
			show(index);
		} else {
			// 放大
			aMap.moveCamera(CameraUpdateFactory.zoomIn());
		}
		return false;
	}

	private RelativeLayout mInfoPop;
	/**
	 * Screen width and height in pixels, filled in onCreate.
	 */
	private int width;
	private int height;
	private LinearLayout mDivider;
	private ViewPager mViewPager;
	/**
	 * Marker position to index in mBean.body.pMapList; two points with the same coordinates keep
	 * only the later index.
	 */
	private HashMap<LatLng, Integer> MarkerDic = new HashMap<LatLng, Integer>();
	/**
	 * Every point's marker options, rebuilt on each load; markerOptionsListInView holds the subset
	 * projected onto the screen.
	 */
	private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
	private ArrayList<MarkerOptions> markerOptionsListInView = new ArrayList<MarkerOptions>();

	private void addMarkersToMap() {
		// Map, lookup and list are cleared on the main thread before the worker starts, so
		// resetMarks never mixes old and new markers.
		aMap.clear();
		MarkerDic.clear();
		markerOptionsList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Poi p = new Poi();
				final ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
				final HashMap<LatLng, Integer> dic = new HashMap<LatLng, Integer>();
				int maxNum = mBean.body.pMapList.size();
				for (int i = 0; i < maxNum; i++) {
					p = mBean.body.pMapList.get(i);
					MarkerOptions option = new MarkerOptions();
					// Coordinates arrive as strings; a non-numeric value throws here, on the
					// worker thread.
					option.position(new LatLng(Double.parseDouble(p.pLat), Double.parseDouble(p.pLng)));
					option.draggable(true);
					dic.put(option.getPosition(), i);// 将marker放入Hashmap中，以下次点击时知道查询Bean的哪一项
					options.add(option);
				}
				// The copy into the shared collections is posted before the FRAG_ID05 message, so
				// the main thread fills them before resetMarks reads them.
				h.post(new Runnable() {
					@Override
					public void run() {
						MarkerDic.putAll(dic);
						markerOptionsList.addAll(options);
					}
				});
				h.sendEmptyMessage(FRAG_ID05);
			}
		}).start();
	}

	protected CmInterface.onBarClick mBarListener;

	public void setOnBarClickListener(CmInterface.onBarClick t) {
		this.mBarListener=t;
	}
	/**
	 * 将图片缩小为一半
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap zoomBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = 0.5f, scaleHeight = 0.5f;
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	HashMap<String, Bitmap> hMap = new HashMap<String, Bitmap>();

	/**
	 * Returns a halved bitmap per URL, loading and scaling it on the first request; entries are
	 * never removed in this class.
	 */
	public Bitmap isCacheBmp(String url) {
		Bitmap bmp = null;
		if (hMap.containsKey(url)) {
			bmp = hMap.get(url);
		} else {
			Bitmap bmp1 = BitmapTool.GetLocalOrNetBitmap(url);
			hMap.put(url, zoomBitmap(bmp1));
			bmp = zoomBitmap(bmp1);
		}
		return bmp;
	}

	private static final float mInitZoom=12;
	private float mCurZoom=mInitZoom;
	/**
	 * Created as a field, so it posts to the thread that builds the fragment; every message
	 * triggers resetMarks.
	 */
	private Handler h=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what==FRAG_ID05){
				showLoading(false);
			}
			resetMarks();
			return false;
		}
	});
/**
 * Must run on the main thread, after markerOptionsList is filled; it rebuilds every visible marker
 * each call.
 */
public void resetMarks() {
		Projection projection = aMap.getProjection();
		markerOptionsListInView.clear();
		for(MarkerOptions mp:markerOptionsList){
			Point p=projection.toScreenLocation(mp.getPosition());
			// Keeps only points whose screen position falls within 0..width and 0..height, both
			// edges included.
			if(p.x>=0&& p.y>=0&& p.x<=width && p.y<=height){
				markerOptionsListInView.add(mp);
			}
		}
		//在可视范围内的每个图标
		ArrayList<MyMarkerCluster> clustersMarker=new ArrayList<MyMarkerCluster>();
		for(MarkerOptions mp:markerOptionsListInView){
			// At zoom 20 each marker gets its own cluster; otherwise a marker joins the first
			// cluster whose bounds contain it, or starts a new one.
			if(mCurZoom==20.0f){
				clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
			}else{
			if (clustersMarker.size() == 0) {
				clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
			} else {
				boolean isIn=false;
				for (MyMarkerCluster cluster : clustersMarker) {
					if(cluster.getBounds().contains(mp.getPosition())){
						cluster.addMarker(mp);
						isIn=true;
						break;
					}
				}
				if(!isIn){
					clustersMarker.add(new MyMarkerCluster(getActivity(), mp, projection, CLUSTER_RADIUS));
				}
			}
			}
		}
		Iterator<MyMarkerCluster> iterator = clustersMarker.iterator();
		while (iterator.hasNext()) {
			MyMarkerCluster mmc = iterator.next();
			mmc.setpositionAndIcon();
		}
		// The old markers are cleared only after all clusters have their position and icon, then
		// one marker is added per cluster.
		aMap.clear();
		iterator = clustersMarker.iterator();
		while (iterator.hasNext()) {
			MyMarkerCluster cluster = iterator.next();
			aMap.addMarker(cluster.getOptions());
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The location manager is created once; later activations only swap the listener.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(getActivity());
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationData("lbs", 2000, 10,this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onResume() {
		super.onResume();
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
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Collections and markers are cleared before mapView.onDestroy, while the map is still
		// usable.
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

	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * 定位 的Provider
	 */
	private LocationManagerProxy mAMapLocationManager;
	

	@Override
	public void onMapClick(LatLng point) {
		// Tapping the map anywhere outside a marker hides the picture popup.
		mInfoPop.setVisibility(View.GONE);
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Stores the zoom that resetMarks tests for the zoom 20 case.
		mCurZoom=cameraPosition.zoom;
		System.out.println("zoomlevelchange:"+cameraPosition.zoom);
	}
	
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		System.out.println("zoomlevelfinish:"+cameraPosition.zoom);
		// Message code 0 re-clusters after each pan or zoom without touching the loading
		// indicator.
		h.sendEmptyMessage(0);
	}
}
