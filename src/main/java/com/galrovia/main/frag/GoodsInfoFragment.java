/*
 * Shows a goods item's introduction, usage notes and seller list in a rebounding scroll view. The
 * bean passed to getItem is stored in the arguments and read back in onCreate. onCreateView then
 * inflates the layout, and initView looks up the views and hands off to initData. initData puts
 * pPoiList into a PoiInfoListAdapter on a non-scrolling list and puts pDetail and pDescribes into
 * the two text views. Scroll offsets go to an optional external listener, and scrollto moves the
 * view vertically.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.adapter.PoiInfoListAdapter;
import com.galrovia.main.customCom.CusNoScrollListView;
import com.galrovia.main.customCom.ReboundScrollView;
import com.galrovia.main.customCom.ReboundScrollView.OnScrollListener;
import com.galrovia.main.retbean.GoodsViewBean;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.LogUtils;

/**
 * @description 商品详情界面-商家信息
 */
public class GoodsInfoFragment extends BaseFragment implements OnScrollListener{
	private LinearLayout mGoodsIntro;
	private LinearLayout mGoodsNeedKnow;
	private LinearLayout mGoodsSellerInfo;
	private TextView mGoodsIntroTv;
	private TextView mGoodsNeedKnowTv;
	private CusNoScrollListView mGoodsSellerInfoLV;

	private CmInterface.onMyScrollListener mListener;
	private ReboundScrollView mParentView;
	private PoiInfoListAdapter mAdapter;

	/**
	 * Replaced in onCreate by the bean from the arguments; initData reads mData.body, so the bean
	 * passed in needs a body.
	 */
	private GoodsViewBean mData = new GoodsViewBean();

	public static BaseFragment getItem(GoodsViewBean goodsViewBean) {
		GoodsInfoFragment fragment = new GoodsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods_info", goodsViewBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = (GoodsViewBean) getArguments().getSerializable("goods_info");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtils.d("onCreateView");

		mParentView = (ReboundScrollView) inflater.inflate(R.layout.goods_info_frag, container,
					false);
		mParentView.setOnScrollListener(this);
		initView();

		return mParentView;
	}

	private void initView() {
		mGoodsIntro = (LinearLayout) mParentView.findViewById(R.id.ll_goods_info_introduce);
		mGoodsNeedKnow = (LinearLayout) mParentView.findViewById(R.id.ll_goods_need_know);
		mGoodsSellerInfo = (LinearLayout) mParentView.findViewById(R.id.ll_goods_seller_info);
		mGoodsIntroTv = (TextView) mParentView.findViewById(R.id.tv_goods_info_introduce);
		mGoodsNeedKnowTv = (TextView) mParentView.findViewById(R.id.tv_goods_need_know);
		mGoodsSellerInfoLV = (CusNoScrollListView) mParentView.findViewById(R.id.cnsv_goods_seller_info);
		// initData writes into the views found above, so it has to run after these lookups.
		initData();
	}

	private void initData() {
		mAdapter = new PoiInfoListAdapter(getActivity());
		// The adapter gets the seller list before it is attached to the list view.
		mAdapter.setData(mData.body.pPoiList);
		mGoodsSellerInfoLV.setAdapter(mAdapter);
		mGoodsIntroTv.setText(mData.body.pDetail);
		mGoodsNeedKnowTv.setText(mData.body.pDescribes);
		setListener();
	}

	private void setListener() {
	}

	// 滑动监听
	@Override
	public void onScroll(int scrollY) {
		// Offsets are passed on only once setOnMyScrollListener has set a listener.
		if(mListener!=null){
			mListener.onMyScroll(scrollY);
		}
	}
	@Override
	public void onScrollBottom() {
		
	}
	public void setOnMyScrollListener(CmInterface.onMyScrollListener l){
		mListener = l;
	}
	
	/**
	 * Moves only vertically, keeping x at 0; needs onCreateView to have set mParentView.
	 */
	public void scrollto(int i) {
		mParentView.scrollTo(0, i);
		
	}

}
