/*
 * Overlay panel that lists the areas from the shared CategoryBean in a grid and reports the chosen
 * one to an onBarClick listener. Grid position 0 is an "all zones" entry, and position n maps to
 * area n-1. After a choice the panel hides itself through the parent's child manager, or through
 * the activity's manager when it has no parent.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.NearbyGridAdapter;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.utils.WAPreferences;

public class FilterZoneFragment extends BaseFragment {
	
	private Params.CategoryNearBy p ;
	private View mParentView;
	private NearbyGridAdapter mAdapter;
	private CategoryBean.Body mBean;
	private FrameLayout mBg;
	private GridView gv_nearby_filter;
	private FragmentManager FragmentManager;
	private CmInterface.onBarClick mBarListener;	

	/**
	 * Both constructors read the category singleton, so it must be filled before this panel is
	 * built.
	 */
	public FilterZoneFragment(){ mBean = CategoryBean.getInstance(); }
	
	public FilterZoneFragment(CmInterface.onBarClick t) {
		mBean = CategoryBean.getInstance();	
		mBarListener = t;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new NearbyGridAdapter(true,getActivity(), mBean,new CmInterface.onRefreshByFilter() {
			@Override
			public void refresh(int position) {
				mAdapter.notifyDataSetChanged();
				// Position 0 sends "-1" for both ids, with the default zone label as the name.
				if(position == 0){
					closeSelf();
					if(mBarListener != null) mBarListener.refreshByFilter("-1","-1",getActivity().getResources().getString(R.string.frag_collect_zone));
				}else{
					// Saves the selected grid position under the shared nearby_adapter preference
					// file.
					WAPreferences.writePreference(getActivity(), "com.galrovia.main.nearby_adapter", "nearbyZoneSelected", position + "");
					closeSelf();
					// The grid has one extra leading entry, so position 3 maps to
					// getAreaList().get(2), and that area's id and name are sent.
					if(mBarListener != null) mBarListener.refreshByFilter(((CategoryBean.Body.Area) mBean.getAreaList().get(position - 1)).pAreaId + "","",((CategoryBean.Body.Area) mBean.getAreaList().get(position - 1)).pAreaName);
				}
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.nearby_zone_frag,container, false);
		// Consumes all touches, so taps on the overlay do not reach the list beneath it.
		mParentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mBg = (FrameLayout) mParentView.findViewById(R.id.fl_nearby_bg);
		gv_nearby_filter = (GridView) mParentView.findViewById(R.id.tv_nearby_sort_item);
		gv_nearby_filter.setAdapter(mAdapter);
		return mParentView;
	}
	
	private void closeSelf(){
		if(getParentFragment() == null){
			FragmentManager = getActivity().getSupportFragmentManager();
		}else{
			FragmentManager = getParentFragment().getChildFragmentManager();
		}
		// The panel is hidden but not removed, so it stays in its manager until it is replaced or
		// removed.
		FragmentManager.beginTransaction().hide(this).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}

}
