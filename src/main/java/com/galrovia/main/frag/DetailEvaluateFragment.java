/*
 * Shows a paged list of remarks for one section, filtered by a three-tab bar (combined, type 1,
 * type 2). onResume and every tab click call refresh, which shows a spinning loading image, resets
 * to page 1 and replaces the list. onLoadMore advances the page and appends instead. Both paths go
 * through getCommentData, which serializes the shared mParam into a request passed to query. A
 * first-page response also supplies the two counts that updateUI shows. initView must run before
 * setListener and before any refresh, since both use the views it looks up.
 */
package com.galrovia.main.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.RecEvaluateListAdapter;
import com.galrovia.main.customCom.CusNoScrollListView;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.RemarkBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.google.gson.Gson;

public class DetailEvaluateFragment extends BaseFragment implements
		View.OnClickListener {

	private int mSectionId;

	private LinearLayout mPinnedGoto;
	private LinearLayout mPinnedSmile;
	private LinearLayout mPinnedCry;

	private TextView mPinedTx;
	private TextView mSmileTx;
	private TextView mCryTx;

	private LinearLayout mPinnedBar;

	private View mParentView;

	private CusNoScrollListView mPullListView;
	private RecEvaluateListAdapter mAdapter;

	private TextView mSeperator1;
	private TextView mSeperator2;

	private LinearLayout mNoGoto;

	private int mSmileCount;
	private int mCryCount;

	private Animation mRotateAnim;
	/**
	 * Sent as remark_type: -1 for the combined tab, which is the default so the first load is
	 * unfiltered, 1 for ll_smile and 2 for ll_cry.
	 */
	private int mCommentType = -1;
	private ImageView mLoadingIV;
	/**
	 * One parameter object is reused for every request, so curpage carries over between refresh
	 * and onLoadMore.
	 */
	private Params.SectionRemarkParam mParam;

	/**
	 * Stores the section id in the arguments bundle so that onCreate can read it back.
	 */
	public static Fragment getItem(int sectionId) {
		DetailEvaluateFragment detailEvaluateFragment = new DetailEvaluateFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("section_id", sectionId);
		detailEvaluateFragment.setArguments(bundle);
		return detailEvaluateFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through getItem, because getArguments returns null when no bundle was
		// set.
		mSectionId = getArguments().getInt("section_id");
		mAdapter = new RecEvaluateListAdapter(getActivity());
		// Loaded once and reused by every refresh; the linear interpolator keeps the spin speed
		// constant.
		mRotateAnim = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.like_rotate);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mParam = new Params.SectionRemarkParam();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.detail_evaluate_frag, container, false);
		initView();
		LinearLayout footerView = (LinearLayout) inflater.inflate(
				R.layout.cm_footer_vertical, null);
		// The footer is added before setAdapter, which older ListView versions require.
		mPullListView.addFooterView(footerView);
		mPullListView.setAdapter(mAdapter);

		setListener();

		return mParentView;
	}

	private void setListener() {
		mPinnedGoto.setOnClickListener(this);
		mPinnedSmile.setOnClickListener(this);
		mPinnedCry.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	private void initView() {
		mPinnedGoto = (LinearLayout) mParentView.findViewById(R.id.ll_goto);
		mPinnedSmile = (LinearLayout) mParentView.findViewById(R.id.ll_smile);
		mPinnedCry = (LinearLayout) mParentView.findViewById(R.id.ll_cry);
		mPinnedBar = (LinearLayout) mParentView.findViewById(R.id.ll_pinedbar);
		mPinedTx = (TextView) mParentView.findViewById(R.id.tv_goto);
		mSmileTx = (TextView) mParentView.findViewById(R.id.tv_smile);
		mCryTx = (TextView) mParentView.findViewById(R.id.tv_cry);
		mPullListView = (CusNoScrollListView) mParentView.findViewById(R.id.list);
		mSeperator1 = (TextView) mParentView.findViewById(R.id.tv_seperator1);
		mSeperator2 = (TextView) mParentView.findViewById(R.id.tv_seperator2);
		mNoGoto = (LinearLayout) mParentView.findViewById(R.id.ll_no_goto);
		// Returning true consumes long presses on the list, so no further long-click handling
		// runs.
		mPullListView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mLoadingIV = (ImageView) mParentView.findViewById(R.id.iv_loading);
	}

	/**
	 * Each branch highlights the chosen tab, resets the other two, toggles the separators and sets
	 * mCommentType. refresh then runs even for an unmatched id, reloading with the current filter.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_goto) {
			mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l);
			mPinnedSmile
					.setBackgroundResource(R.color.find_item);
			mPinnedCry
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.VISIBLE);

			mCommentType = -1;
		} else if (v.getId() == R.id.ll_smile) {
			mPinnedSmile
					.setBackgroundResource(R.color.goto_bar_selected);
			mPinnedGoto
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedCry
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.GONE);

			mCommentType = 1;
		} else if (v.getId() == R.id.ll_cry) {
			mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r);
			mPinnedGoto
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedSmile
					.setBackgroundResource(R.color.find_item);
			mSeperator1.setVisibility(View.VISIBLE);
			mSeperator2.setVisibility(View.GONE);

			mCommentType = 2;
		}
		refresh();
	}

	public void onLoadMore() {

		// state 3: adapter has no more items to load
		if (mAdapter.getState() == 3) {
			return;
		}
		// The page is incremented before the request; the error listener undoes it if the request
		// fails.
		mParam.curpage++;
		getCommentData(true);
	}

	public void refresh() {
		mLoadingIV.setVisibility(View.VISIBLE);
		mLoadingIV.clearAnimation();
		mLoadingIV.startAnimation(mRotateAnim);
		// Page 1 makes the response replace the adapter contents rather than append to them.
		mParam.curpage = 1;
		getCommentData(false);
	}

	private void getCommentData(final boolean isNext) {

		query(new GsonRequest<RemarkBean>("https://api.example/v2/remark/sectionremarklist",
				API.getParamsV25(getParams()), RemarkBean.class,
				new Response.Listener<RemarkBean>() {

					@Override
					public void onResponse(RemarkBean response) {
						mLoadingIV.setVisibility(View.GONE);
						mLoadingIV.clearAnimation();

						if (response != null) {
							if (response.isSuccess()) {
								if (isNext) {
									// Paging appends only; the counts from the first page are left
									// unchanged.
									mAdapter.append(response.body.getItemList());
								} else {
									mSmileCount = response.body.pLikeCommentCount;
									mCryCount = response.body.pUnLikeCommentCount;

									mAdapter.clear();
									mAdapter.append(response.body.getItemList());
									updateUI();
								}

								// A last page puts the adapter in state 3, which makes onLoadMore
								// return early.
								if (!response.body.isHasNext()) {
									mAdapter.setState(3);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isNext) {
							// Rolls back the increment so that a retry asks for the same page: if
							// page 2 fails, curpage returns to 1 and the next onLoadMore requests
							// 2 again.
							mParam.curpage--;
						}
						mLoadingIV.setVisibility(View.GONE);
						mLoadingIV.clearAnimation();
					}
				}));
	}

	private String getParams() {
		// Filled just before each request, so a tab change or a new token takes effect on the next
		// call without rebuilding mParam.
		mParam.access_token = App.getConfig().getUserToken();
		mParam.perpage = CmConstant.PERPAGE;
		mParam.section_id = mSectionId;
		mParam.remark_type = mCommentType;
		Gson gson = new Gson();
		return gson.toJson(mParam, Params.SectionRemarkParam.class);
	}

	public void updateUI() {
		mLoadingIV.setVisibility(View.GONE);
		mLoadingIV.clearAnimation();
		// The combined tab shows the sum of the two counts: with 3 and 2 it reads "5".
		mPinedTx.setText(mSmileCount + mCryCount + "");
		mSmileTx.setText(mSmileCount + "");
		mCryTx.setText(mCryCount + "");

		// The empty placeholder appears only when both counts are zero. Every other case, whether
		// one count or both are positive, shows the tab bar.
		if (mSmileCount == 0 && mCryCount == 0) {
			mNoGoto.setVisibility(View.VISIBLE);
			mPinnedBar.setVisibility(View.GONE);
		} else if (mSmileCount > 0 && mCryCount > 0) {
			mNoGoto.setVisibility(View.GONE);
			mPinnedBar.setVisibility(View.VISIBLE);
		} else {
			mNoGoto.setVisibility(View.GONE);
			mPinnedBar.setVisibility(View.VISIBLE);
		}
	}
}
