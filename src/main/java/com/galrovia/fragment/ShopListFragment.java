/*
 * Shows one shop. onCreateView builds a ShopListRequest from the "sec_id" argument, passes it with
 * this fragment to an ArticleDetailLoader and calls load, and the first result comes back through
 * onDataLoaded. That callback sends the shop name to the optional ShopTitleCallback. It then adds
 * a header holding the shop's details, tags, call button and map, and fills a ShopAdapter with the
 * response items. A pull from the end calls loadMore on the same request object and appends the
 * returned items to the shared adapter. The other overrides pass lifecycle and visibility changes
 * to VdsAgent.
 */
package com.galrovia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.ShopAdapter;
import unnamed.ShopDetailResponse;
import unnamed.ShopListRequest;
import unnamed.TagInfo;

@Instrumented
public class ShopListFragment extends Fragment implements DataCallback, PullToRefreshBase.OnRefreshListener2 {
	/**
	 * Only pulling from the end is enabled, so every pull asks for more items. The shop header
	 * goes on the inner ListView that this view wraps.
	 */
	private PullToRefreshListView listView;
	/**
	 * This is built once in onCreateView. It is kept so that onRefresh calls loadMore on the same
	 * object that made the first load.
	 */
	private ShopListRequest model;
	private ArticleDetailLoader presenter;
	/**
	 * onDataLoaded always makes a new adapter. The loadMore callback makes one only if none exists
	 * yet. Both add the response items to it.
	 */
	private ShopAdapter adapter;
	/**
	 * This may be null, and then the shop name is not reported. It only receives names from
	 * responses that arrive after it is set.
	 */
	private ShopTitleCallback callback;
	private View rootView;
	
	/**
	 * Receives the shop name each time onDataLoaded gets a non-null response.
	 */
	public static interface ShopTitleCallback
	{
		void onTitleSelected(String title);
	}
	
	public void setCallback(ShopTitleCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * The arguments must be set before the view is created. onCreateView reads getArguments()
	 * without a null check.
	 */
	public ShopListFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.shop_list_fragment_layout, container,
				false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.shop_list_pull_refresh_list_view);
		listView.setOnRefreshListener(this);
		// With PULL_FROM_END only the bottom pull triggers onRefresh. Pulling down from the top
		// does nothing.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setEmptyView(rootView.findViewById(R.id.list_loading));

		// getInt returns 0 when "sec_id" is missing, so the request is then built with id 0.
		int secId = getArguments().getInt("sec_id");
		model = new ShopListRequest(secId);
		presenter = new ArticleDetailLoader(this, model);
		// The first page arrives later through onDataLoaded, not as a return value.
		presenter.load();

		return rootView;
	}

	/**
	 * The response is cast to ShopDetailResponse, so the request must produce that type or the
	 * cast throws ClassCastException. A null response is ignored and the empty view stays on
	 * screen.
	 */
	@Override
	public void onDataLoaded(ApiResponse responseData)
	{
		if(responseData != null)
		{
			ShopDetailResponse shopDetailResponse = (ShopDetailResponse) responseData;
			if(callback != null)
				callback.onTitleSelected(shopDetailResponse.name);
			
			//添加头部
			View shopHeader = createShopItemView(shopDetailResponse);
			// ListView headers need AbsListView.LayoutParams. The header fills the width and is as
			// tall as its content.
			shopHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView listViewItem = listView.getRefreshableView();
			
			// The header is added before setAdapter below, and each call adds one more header
			// view.
			listViewItem.addHeaderView(shopHeader);
			
			// Any earlier adapter is replaced, so the shown items start from this response alone.
			adapter = new ShopAdapter(AppContext.getInstance().getActivity());
			adapter.getItems().addAll(shopDetailResponse.items);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Builds the header from the response, reading phones, tags, latitude and longitude without
	 * null checks. A missing list or coordinate throws here, and the header is never added.
	 */
	private View createShopItemView(final ShopDetailResponse response)
	{
		LayoutInflater inflater = AppContext.getInstance().getActivity().getLayoutInflater();
		// The parent is null, so the layout root's XML layout params are dropped. onDataLoaded
		// sets new ones.
		View shopItemView = inflater.inflate(R.layout.shop_list_item1_layout, null);
		
		LinearLayout root = (LinearLayout) shopItemView.findViewById(R.id.shop_root_layout);
		ImageView shopImageView = (ImageView) shopItemView.findViewById(R.id.shop_imageview);
		TextView shopNameTextView = (TextView) shopItemView.findViewById(R.id.shop_name_textview);
		TextView shopAddressTextView = (TextView) shopItemView.findViewById(R.id.shop_address_textview);
		TextView shopTelTextView = (TextView) shopItemView.findViewById(R.id.shop_telephone_textview);
		TextView shopOpenTimeTextView=(TextView) shopItemView.findViewById(R.id.shop_open_time_textview);
		TextView shopPersonalSpendTextView = (TextView) shopItemView.findViewById(R.id.shop_personal_spend_textview);
		TextView shopTeseLabel = (TextView) shopItemView.findViewById(R.id.shop_tese_label);
		FlowLayout shopTeseFlowLayout = (FlowLayout) shopItemView.findViewById(R.id.shop_tese_flowlayout);
		
		AppContext.loadImage(response.imageUrl, shopImageView);
		shopNameTextView.setText(response.name);
		shopAddressTextView.setText("地址:" + response.address);
		
		// Each number is followed by a space. For example, numbers A and B give the label followed
		// by "A B ", with a trailing space.
		String tel = "电话:";
		for (int i = 0; i < response.phones.size(); i++) {
			tel += response.phones.get(i) + " ";
		}
		
		shopTelTextView.setText(tel);
		// Without an openTime, the text view keeps the text from the layout.
		if(response.openTime != null)
			shopOpenTimeTextView.setText("时间:" + response.openTime);
		
		//人均
		if(response.personalSpend != null)
		{
			// Inside this branch the value is never null, so only the empty string gets the bare
			// label. Any other text is shown alone, without the label.
			if(response.personalSpend == null || response.personalSpend.equals(""))
			{
				shopPersonalSpendTextView.setText("人均:");
			}
			else
			{
				shopPersonalSpendTextView.setText(response.personalSpend);  
			}
		}
		else
		{
			shopPersonalSpendTextView.setText("人均:");
		}
		
		//特色 标签
		int balanceSt = AppContext.dpToPx(AppContext.getInstance().getActivity(), 5.0F);
		
		for (int i = 0; i < response.tags.size(); i++) {
			// Each tag has its own params (FlowLayout keeps a tag's place in them), each with a 5dp left gap.
			FlowLayout.LayoutParams teseTagStyleContainerParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			teseTagStyleContainerParams.leftMargin = balanceSt;
			TagInfo tagInfo = response.tags.get(i);
			// One TextView per tag, created in list order, all in the same colour.
			TextView teseTagTextView = new TextView(AppContext.getInstance().getActivity());
			
			teseTagTextView.setText(tagInfo.name);
			teseTagTextView.setTextColor(Color.parseColor("#16cfd0"));
			shopTeseFlowLayout.addView(teseTagTextView, teseTagStyleContainerParams);
		}

		Button shopTelButton = (Button) shopItemView.findViewById(R.id.shop_tel_button);
		shopTelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			@Instrumented
			public void onClick(View v)
			{
				VdsAgent.onClick(this, v);
				// It dials only when at least one number exists, and always the first one.
				// ACTION_CALL starts the call directly, which needs the CALL_PHONE permission.
				if(response.phones != null && response.phones.size() > 0)
				{
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + response.phones.get(0)));
					AppContext.getInstance().getActivity().startActivity(callIntent);
				}
			}
		});
		
		TextureMapView mapView = (TextureMapView) shopItemView.findViewById(R.id.shop_map);
		// Zoom buttons are hidden. The zoom level is set once at the end of this method.
		mapView.showZoomControls(false);
		BaiduMap baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// Double.parseDouble throws NumberFormatException for non-numeric text and
		// NullPointerException for null.
		LatLng p = new LatLng(Double.parseDouble(response.latitude), Double.parseDouble(response.longitude));
		BitmapDescriptor bitmap = BitmapDescriptorFactory
			    .fromResource(R.drawable.map_location);
		MarkerOptions option = new MarkerOptions()
		    .position(p)
		    .icon(bitmap);
		
		
		// Exactly one marker is added, at the shop's position, drawn with the map_location
		// drawable.
		baiduMap.addOverlay(option);  
		
		// While the finger moves on the map, keep the surrounding list from intercepting the gesture
		mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
                // MOVE is sent for every step of a drag, so the request to block interception is
                // renewed while the finger moves. UP and CANCEL hand interception back, so the
                // list can scroll again once the map gesture ends.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the map itself still pans on it.
                return false;
			}
		});
		// Centres the map on the marker at zoom level 16.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(p, 16));  
		return shopItemView;
	}

    /**
     * A null response appends nothing. In both cases the refresh indicator stops one second later.
     */
    @Override  
    public void onRefresh(PullToRefreshBase refreshView) {  
        model.loadMore(new ArticleRequest.DataSourceCallback() {
				
				@Override
				public void onDataLoaded(ApiResponse responseData) {
					if(responseData != null)
					{
						ShopDetailResponse shopDetailResponse = (ShopDetailResponse) responseData;
						// This covers a pull that is answered before the first load set an
						// adapter.
						if(adapter == null)
						{
							adapter = new ShopAdapter(AppContext.getInstance().getActivity());
							listView.setAdapter(adapter);
						}
						adapter.getItems().addAll(shopDetailResponse.items);
						// The items were added straight into the adapter's list, so the list must
						// be told to redraw.
						adapter.notifyDataSetChanged();
					}
					
					// The delay keeps the indicator visible for one second even when data is
					// already here. View.postDelayed runs the task on the UI thread.
					listView.postDelayed(new Runnable(){
				         @Override
	        	         public void run() {  
	        		         listView.onRefreshComplete();
				         }
	         		}, 1000);
				}
			});
			
    }  
  
    /**
     * Nothing happens before a pull starts.
     */
    @Override  
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean isHeader) {
    }

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// The base class handles the change first, then VdsAgent is told.
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// As in the other overrides, the super call comes before the VdsAgent call.
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
