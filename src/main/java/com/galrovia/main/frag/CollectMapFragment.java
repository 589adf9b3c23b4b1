/*
 * Shows places from a list request as AMap markers and, when a marker is tapped, a ViewPager with
 * one picture per section of that place. onCreate turns the fragment arguments into a
 * Params.FavoriteMap and starts a Volley request. A good response replaces mBean, and
 * addMarkersToMap builds markers on a worker thread while Handler h adds them to the map and
 * records each marker's list index in MarkerDic. onMarkerClick maps a tap back to that index for
 * show, which rebuilds the pager and its dots; a tap on the map hides the popup. The fragment also
 * serves as the map's location source.
 */
package com.galrovia.main.frag;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.NearbyShowPicAdapter;
import com.galrovia.main.utils.API;
import com.galrovia.main.framework.BitmapTool;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.image.ShowImageBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.PoiMapBean;
import com.galrovia.main.utils.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CollectMapFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        LocationSource, AMapLocationListener, AMap.OnMapClickListener {

    /**
     * Cached instance returned by getInstance; onDestroy clears it only when this fragment is the
     * cached one, so a later getInstance creates a new fragment.
     */
    private static CollectMapFragment mFragment;
    private View mParentView;
    private ViewPager mViewPager;
    private NearbyShowPicAdapter mAdapter;
    private int showPicNum;
    private LinearLayout mDivider;
    /**
     * Holds the marker most recently added by addMarkersToMap; each add overwrites it.
     */
    protected Marker m;
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private MapView mapView;
    private AMap aMap;
    private MarkerOptions markerOption;
    private PoiMapBean mBean;
    /**
     * Maps each marker on the map to its index in mBean's pMapList. It is rebuilt empty on every
     * addMarkersToMap and filled on h's thread as markers are added; it stays null until the first
     * good response.
     */
    private HashMap<Marker, Integer> MarkerDic;
    private ShowImageBean mShowImageBean;
    private RelativeLayout mtemp;
    private Params.FavoriteMap p;
    private ArrayList<View> images;

    /**
     * Bound to the looper of the thread that constructs the fragment. The worker in
     * addMarkersToMap posts one Runnable per marker and then sends one empty message; both go
     * through this Handler's queue in order, so handleMessage runs only after every marker has
     * been added, then hides the progress and zooms to level 20. Returning false also lets
     * Handler.handleMessage run.
     */
    private Handler h = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            hideProgress();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(20));

            return false;
        }
    });

    /**
     * Returns the cached fragment, creating it on the first call or after onDestroy has cleared
     * it.
     */
    public static CollectMapFragment getInstance() {
        if (mFragment == null) {

            mFragment = new CollectMapFragment();
        }
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        mShowImageBean = ShowImageBean.getInstance();
        // The request starts here, before onCreateView has created the map that the marker-adding
        // code uses.
        initData();
    }

    /**
     * Sets an empty PoiMapBean until a response replaces it. initParams must run before getPoi
     * because getParams reads p.
     */
    private void initData() {
        mBean = new PoiMapBean();
        initParams();
        getPoi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mParentView = inflater.inflate(R.layout.nearby_map_frag, container,
                false);
        // initView must follow the inflate because it looks up its views in mParentView.
        initView();

        mapView = (MapView) mParentView.findViewById(R.id.home_nearby_map);
        // MapView needs the fragment lifecycle forwarded; this call and the overrides near the end
        // keep it in step.
        mapView.onCreate(savedInstanceState);

        initMap();
        return mParentView;
    }

    private void initMap() {
        // Sets up the map only when getMap returns a different object than the stored one, so the
        // style and listeners are not registered twice on the same map.
        if (aMap != mapView.getMap()) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));
        // A fully transparent stroke and fill hide the accuracy circle around the location icon;
        // the 0.5 anchor centers the icon on the position.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.anchor(0.5f, 0.5f);
        aMap.setMyLocationStyle(myLocationStyle);

        // Registering this fragment as location source makes the map call activate and deactivate,
        // which start and stop location updates.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

    }

    private void initView() {
        mViewPager = (ViewPager) mParentView
                .findViewById(R.id.home_nearby_map_pager);
        mDivider = (LinearLayout) mParentView.findViewById(R.id.divider);
        mtemp = (RelativeLayout) mParentView
                .findViewById(R.id.rl_info_pop_show);
    }

    /**
     * Takes i as an index into pMapList, as stored in MarkerDic, and refills the shared
     * ShowImageBean before building a new adapter on it.
     */
    private void show(int i) {
        mShowImageBean = ShowImageBean.getInstance();

        mShowImageBean.clearUrls();
        mShowImageBean.clearPointInfo();
        PoiMapBean.Body.MapInfo.PoiItem temp = mBean.body.pMapInfo.pMapList.get(i);
        // Adds each section's first picture URL, so every section needs at least one picture.
        // address, sectionId and sectionTitle are overwritten on each pass and end with the last
        // section's values; for example three sections give three URLs and the third section's id
        // and title. With no sections the bean keeps what the clear calls left.
        for (int j = 0; j < temp.pSectionList.size(); j++) {
            mShowImageBean.urls.add(temp.pSectionList.get(j).pPicList.get(0));
            mShowImageBean.address = temp.pName;
            mShowImageBean.sectionId = temp.pSectionList.get(j).pSectinoId;
            mShowImageBean.sectionTitle = temp.pSectionList.get(j).pSectionTitle;
        }

        mAdapter = new NearbyShowPicAdapter(getActivity(), mShowImageBean,
                true);
        // The adapter's count decides how many dots reloadDividerDock draws.
        showPicNum = mAdapter.getCount();

        initPicData();
    }

    /**
     * Installs the new adapter and rebuilds the dots so their number matches showPicNum.
     */
    private void initPicData() {
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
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

        int dockNum = mDivider.getChildCount();
        for (int i = 0; i < dockNum; i++) {
            View v = mDivider.getChildAt(i);
            if (v != null && i != selectedPageNum) {
                ((ImageView) v)
                        .setImageResource(R.drawable.view_pager_divider_normal);
            } else if (v != null && i == selectedPageNum) {
                ((ImageView) v)
                        .setImageResource(R.drawable.view_pager_divider_select);
            }
        }
    }

    /**
     * Clears old dots first, so a place with one picture or none shows no indicator. Otherwise it
     * adds count dots with 8-pixel side margins and highlights the one at the pager's current
     * item; count 4 with current item 0 gives one selected dot followed by three normal ones.
     */
    private void reloadDividerDock(int count) {
        mDivider.removeAllViews();

        if (count <= 1) {
            return;
        }

        for (int i = 0; i < count; i++) {

            ImageView image = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(8, 0, 8, 0);

            if (i == mViewPager.getCurrentItem()) {

                image.setImageResource(R.drawable.view_pager_divider_select);
            } else {
                image.setImageResource(R.drawable.view_pager_divider_normal);
            }

            mDivider.addView(image, lp);
        }
    }
     /**
      * Sends the list request through query. On success the new bean replaces mBean and markers
      * are added; a null bean or one whose isOk is false is ignored and the existing markers stay.
      * A failure only logs and shows the network warning.
      */
     private void getPoi() {
        query(new GsonRequest<PoiMapBean>(
                "https://apiv2.example/v2/favorite/listmap",
                API.getParams(getParams()), PoiMapBean.class,
                new Response.Listener<PoiMapBean>() {

                    @Override
                    public void onResponse(PoiMapBean bean) {
                        if (bean != null && bean.isOk()) {
                            mBean = bean;
                            addMarkersToMap();
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        CmNotification.warnForNetworkDown();
                    }
                }));
    }

    /**
     * Requires the fragment to have arguments, since b is dereferenced directly. Missing keys fall
     * back to "-1", and sortway to "time"; tag_id and other_uid are fixed values.
     */
    private void initParams() {

        Bundle b = getArguments();

        p = new Params.FavoriteMap();
        p.city = App.getCurrentCity();
        p.areaid = b.getString("areaid", "-1");
        p.childcatid = b.getString("childcatid", "-1");
        p.catid = b.getString("catid", "-1");
        p.tag_id = "-1";
        p.curlat = App.getCurLat();
        p.curlng = App.getCurLng();
        p.sortway = b.getString("sortway", "time");
        p.other_uid = 0;
    }

    /**
     * Builds the request map from p, except city, which is read again from App when the request is
     * built, and the access token, taken from the app config; other_uid is sent as its decimal
     * string, "0" here.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("city", App.getCurrentCity());
        params.put("access_token", App.getConfig().getUserToken());
        params.put("areaid", p.areaid);
        params.put("childcatid", p.childcatid);
        params.put("catid", p.catid);
        params.put("tag_id", p.tag_id);
        params.put("curlng", p.curlng);
        params.put("curlat", p.curlat);
        params.put("sortway", p.sortway);
        params.put("other_uid", p.other_uid + "");
        return params;
    }

    @Override
    public void onMapLoaded() {
        // Zooms to level 20 once the map has loaded; handleMessage applies the same zoom after the
        // markers are added.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));

    }

    /**
     * Only markers recorded in MarkerDic open the popup; any other marker is ignored. Returning
     * false leaves the map's default marker handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (MarkerDic != null && MarkerDic.containsKey(marker)) {
            mtemp.setVisibility(View.VISIBLE);
            show(MarkerDic.get(marker));
        }
        return false;
    }
    /**
     * Shows progress and replaces MarkerDic before the worker starts, so taps during loading find
     * only markers already added.
     */
    private void addMarkersToMap() {
        showProgress("");
        MarkerDic = new HashMap<Marker, Integer>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiMapBean.Body.MapInfo.PoiItem tempPoi = new PoiMapBean.Body.MapInfo.PoiItem();
                int maxNum = mBean.body.pMapInfo.pMapList.size();
                for (int i = 0; i < maxNum; i++) {
                    tempPoi = mBean.body.pMapInfo.pMapList.get(i);
                    markerOption = new MarkerOptions();
                    // Parses the item's coordinates as latitude then longitude; a non-numeric
                    // value throws NumberFormatException on this worker thread. The icon bitmap is
                    // also obtained here, off h's thread.
                    markerOption
                            .position(new LatLng(Double
                                    .parseDouble(tempPoi.pLat), Double
                                    .parseDouble(tempPoi.pLng)));
                    markerOption.title(tempPoi.pName);
                    markerOption.draggable(true);
                    markerOption
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(BitmapTool
                                            .GetLocalOrNetBitmap(tempPoi.pMapIcon))).draggable(true);
                    // Final copies let the posted Runnable capture this pass's options and index,
                    // since markerOption and i change on the next pass.
                    final MarkerOptions options = markerOption;
                    final int index = i;
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // addMarker and the MarkerDic update run on h's thread, in list order.
                            m = aMap.addMarker(options);
                            MarkerDic.put(m, index);
                        }
                    });
                }
                // Queued after all posted Runnables, so it is handled once every marker is on the
                // map.
                h.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Forwards AMap fixes to the map's listener, which draws the location dot; fixes arriving
        // after deactivate are dropped because mListener is null.
        if (mListener != null && aLocation != null) {
            mListener.onLocationChanged(aLocation);// 显示系统小蓝点
        }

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

    /**
     * Stores the map's listener and creates the location manager only once, asking the "lbs"
     * provider for updates with 2000 ms and 10 m as the interval and distance arguments.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy
                    .getInstance(getActivity());
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 2000, 10, this);

        }

    }

    /**
     * Stops updates and releases the manager, then nulls it so a later activate creates a fresh
     * one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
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
        mapView.onDestroy();
        // Clears the cache only for this instance, so destroying another instance leaves the
        // cached one in place.
        if (mFragment == this) {
            mFragment = null;
        }

    }

    @Override
    public void onMapClick(LatLng point) {
        // A tap on the map itself hides the picture popup that onMarkerClick opened.
        mtemp.setVisibility(View.GONE);
    }

}
