/*
 * Shows a grid of area tags for the current city, fetched from the server when the view is
 * created, when the retry button is tapped, and whenever the app reports a city change. A loading
 * overlay covers the grid during each request. On a request error the overlay switches to a retry
 * button. Tapping a tag opens TagActivity with that tag's id. The city listener is registered with
 * App when the view is created and unregistered when it is destroyed.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.AreaGridAdapter;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.CharacterTagBean;
import com.galrovia.main.ui.TagActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;

public class SearchAreaFragment extends BaseFragment implements View.OnClickListener,CmInterface.onCityStateListener{
	private AreaGridAdapter mZoneAdapter;
	private GridView mGridView;
	private View mParentView;
	
	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;
	private Animation mRotateAnim;
	private Params.SearchTagParam mParam;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Created in onCreate, so the adapter outlives view recreation and is set on each new
			// grid.
			mZoneAdapter = new AreaGridAdapter(getActivity(),true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRotateAnim = Helper.getAnimation(getActivity());
		mParentView = inflater.inflate(R.layout.search_area_frag, container, false);
		// Paired with the unregister call in onDestroyView, so each view lifetime registers
		// exactly once.
		App.registCityStateListener(this);
		initView();
		loadData();
		return mParentView;
	}
	
	private void initView(){
		mGridView = (GridView) mParentView.findViewById(R.id.gv_find_zone);
		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh); //加载中的状态
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading); //加载的图片
		mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);	//有加载的按钮
		mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
		mRefreshBtn.setOnClickListener(this);
		initData();
	}
	
	private void initData(){
		mGridView.setAdapter(mZoneAdapter);
		setListener();
	}
	
	private void setListener(){
		// Returning true consumes touches that reach the root view, so they do not fall through to
		// views beneath the fragment.
		mParentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intent = new Intent();
	   			// Each grid item is a Tag, and only its pTagId is passed on.
	   			intent.putExtra("tagId", ((Tag)arg0.getAdapter().getItem(arg2)).pTagId);
	   			intent.setClass(getActivity(), TagActivity.class);
	   			startActivity(intent);
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadData(){
		showLoading(true);
		GsonRequest<CharacterTagBean> commentReq = new GsonRequest<CharacterTagBean>(
				"http://api.example/v2/discover/grouptaglist",
				API.getParamsV25(getParams()), CharacterTagBean.class, new Response.Listener<CharacterTagBean>() {
					@Override
					public void onResponse(CharacterTagBean bean) {
						showLoading(false);
			            // An unsuccessful reply still hides the overlay and shows the grid, but
			            // the data is unchanged and no retry prompt appears.
			            if(bean != null && bean.isSuccess()){
			            	mGridView.setVisibility(View.VISIBLE);
			            	mZoneAdapter.setData(bean.body.pAreaList);
			            }
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						showLoading(false);
						showRefresh();
					}
				});
		query(commentReq);
	}
	
	private String getParams(){
		// Built fresh on each call and reads the current city, so a reload after a city change
		// queries the new city. Only page 1 is ever requested.
		mParam = new Params.SearchTagParam();
		mParam.city_id = App.getCurCityId();
		mParam.group_id = -1;		//	 性格
		mParam.curpage = 1;		//	 页码
		mParam.perpage = CmConstant.PERPAGE;		//	 页面条数
		return new Gson().toJson(mParam, Params.SearchTagParam.class);
	}
	
	@Override
	public void onClick(View view) {
		if(view != null){
			switch(view.getId()){
				case R.id.tv_refresh_btn:
					loadData();
					break;
			}
		}
	}
	
	/**
	 * Turns the overlay into a retry prompt: the spinner is hidden and the button container is
	 * shown.
	 */
	protected void showRefresh() {
		mRefreshCon.setVisibility(View.VISIBLE);
		mIvLoading.setVisibility(View.GONE);
		mRefreshBtnLL.setVisibility(View.VISIBLE);
	}

	public void showLoading(boolean isShow) {
		if (isShow) {
			// Unlike the remarks list, the grid is GONE while loading, so it gives up its layout
			// space.
			mGridView.setVisibility(View.GONE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mGridView.setVisibility(View.VISIBLE);
			mIvLoading.clearAnimation();
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCityChanged(int citycode) {
		loadData();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		App.unregistCityStateListener(this);
	}
	
	
	
}
