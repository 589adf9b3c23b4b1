/*
 * Shows a paged list of a user's remarks, filterable by type, with smile and cry counts in a
 * pinned header bar. Filter taps, pull-to-refresh, retry taps and scrolling near the end all
 * mutate the shared mParam and call loadData, whose callbacks either replace or append the
 * adapter's rows and update the counts. The adapter's state is reset to 0 to allow another
 * load-more, set to 1 while one is running, and set to 3 once the server reports no further page.
 * When the fragment is created with an other_id above zero it shows a read-only list. Otherwise
 * rows can be deleted: the row is removed locally first and then a drop request is sent. Scroll
 * offsets are estimated from recorded row sizes and passed to an optional listener.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.RemarkListAdapter;
import com.galrovia.main.customCom.CmPullListView;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.ItemRecod;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.NoRetBean;
import com.galrovia.main.retbean.RemarkBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class RemarkFragment extends BaseFragment implements View.OnClickListener {

	private RemarkListAdapter mAdapter;
	private CmPullListView mList;

	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;

	private RelativeLayout mRefreshRlCon;
	private Animation mRotateAnim;
	private TextView mNoDataPic;
	private TextView mNoDataText;
	private LinearLayout mNoData;

	private LinearLayout mPinnedBar;
	private LinearLayout mPinnedGoto;
	private LinearLayout mPinnedSmile;
	private LinearLayout mPinnedCry;
	private TextView mSeperator1;
	private TextView mSeperator2;

	/**
	 * Shared request parameters: filter clicks, refreshes and paging all change remark_type and
	 * curpage here, and the object is serialized again for every request.
	 */
	private Params.RemarkParam mParam;

	/**
	 * Counts come from each list response and are decremented locally when a row is deleted.
	 */
	private int mSmileCount;
	private int mCryCount;

	/**
	 * Height and top of whichever row was first visible, keyed by list position (header views
	 * included); a position gets an entry only once it has been the first visible row.
	 */
	private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>(0);
	private int mCurrentfirstVisibleItem = 0;

	private View mParentView;
	private int mRemarkId;
	private LinearLayout mNoDataSub;
	private int mOtherId;
	private CmInterface.onMyScrollListener mListener;
	/**
	 * True while the full loading overlay is up; responses only hide the overlay when this is set.
	 */
	private boolean mIsShow;

	public RemarkFragment() {

	}

	/**
	 * The id is stored under "other_id" and read back in onCreate, so instances must be built here
	 * or given the same argument.
	 */
	public static Fragment getItem(int otherId) {
		RemarkFragment f = new RemarkFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("other_id", otherId);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRotateAnim = Helper.getAnimation(getActivity());
		mOtherId = getArguments().getInt("other_id");
		// Must run after mOtherId is read, because initParams copies it into other_uid.
		initParams();
		// A positive id gives a read-only adapter; zero or negative gives one that reports
		// deletions.
		if (mOtherId > 0) {
			mAdapter = new RemarkListAdapter(getActivity());
		} else {
			mAdapter = new RemarkListAdapter(getActivity(),
					new CmInterface.onListDeleteListener() {
						@Override
						public void delete(int position, int remarkId) {
							mRemarkId = remarkId;
							// The item is fetched before remove(), because after removal the
							// position refers to another row. A pType of 1 counts as smile and any
							// other value as cry.
							RemarkBean.Body.GotoItem item = (RemarkBean.Body.GotoItem) mAdapter.getItem(position);
							mAdapter.remove(position);
							if (item.pType == 1) {
								mSmileCount--;
							} else {
								mCryCount--;
							}
							// The counts are shown before the server confirms; if dropComment
							// fails, it reloads the first page to restore the server's state.
							updateUI();
							dropComment();
						}

						@Override
						public void refresh(int position) {
						}
					});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.remark_frag, container, false);
		initView();
		return mParentView;
	}

	private void initView() {
		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh); // 加载中的状态
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading); // 加载的图片
		mRefreshBtnLL = (LinearLayout) mParentView
				.findViewById(R.id.ll_refresh_btn_con); // 有加载的按钮
		mRefreshRlCon = (RelativeLayout) mParentView
				.findViewById(R.id.rl_refresh_con); // 重新加载中的整个界面
		mList = (CmPullListView) mParentView.findViewById(R.id.list);

		mNoData = (LinearLayout) mParentView.findViewById(R.id.ll_no_goto);
		mNoDataSub = (LinearLayout) mParentView
				.findViewById(R.id.ll_nodata_sub);
		mNoDataPic = (TextView) mParentView.findViewById(R.id.tv_nodata_pic);
		mNoDataText = (TextView) mParentView.findViewById(R.id.tv_nodata_text);

		// Every view above must already be found, since initData fills the no-data views and
		// attaches listeners to them.
		initData();
	}

	private void initData() {
		initNoData();
		// Headers are added before setAdapter, which older ListView versions require.
		addCusHeader();
		mList.setAdapter(mAdapter);

		setListener();
		autoRefresh();
	}

	/**
	 * Picks the empty-state texts depending on whether another user's list is shown (mOtherId
	 * non-zero).
	 */
	private void initNoData() {
		int picId = R.drawable.goto_nodata1;
		int picTx;
		int textTx;
		if (mOtherId != 0) {
			picTx = R.string.no_goto_tip_other;
			textTx = R.string.no_goto_tip1_other;
		} else {
			picTx = R.string.no_goto_tip;
			textTx = R.string.no_goto_tip1;
		}
		mNoDataPic.setCompoundDrawables(null,
				Helper.getTextViewIcon(getActivity(), picId), null, null);
		mNoDataPic.setText(getResources().getString(picTx));
		mNoDataText.setText(getResources().getString(textTx));

	}

	/**
	 * Adds two headers, an empty spacer and the filter bar, so list positions are shifted by two
	 * relative to adapter rows.
	 */
	private void addCusHeader() {

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.user_center_empty_header, null, false);
		mList.addHeaderView(v);
		// title bar
		LinearLayout m = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(com.galrovia.main.R.layout.goto_pinnedbar, null, false);
		mPinnedBar = (LinearLayout) m.findViewById(R.id.ll_pinedbar);
		mPinnedGoto = (LinearLayout) mPinnedBar.findViewById(R.id.ll_goto);
		mPinnedSmile = (LinearLayout) mPinnedBar.findViewById(R.id.ll_smile);
		mPinnedCry = (LinearLayout) mPinnedBar.findViewById(R.id.ll_cry);
		mSeperator1 = (TextView) mPinnedBar.findViewById(R.id.tv_seperator1);
		mSeperator2 = (TextView) mPinnedBar.findViewById(R.id.tv_seperator2);
		mList.addHeaderView(m);
		// The more button stays removed until a response reports no next page.
		mList.removeMoreButton();
	}

	// Scroll offset estimated from the recorded heights of the rows above the first visible one
	private int getScrollY() {
		// Positions with no record add 0. Example: first visible position 2, recorded heights 100
		// and 80, current top -30 gives 180 - (-30) = 210; at position 0 the result is just -top.
		int height = 0;
		ItemRecod itemRecod = null;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			itemRecod = recordSp.get(i);
			if (itemRecod != null) {
				height += itemRecod.height;
			}
		}

		itemRecod = recordSp.get(mCurrentfirstVisibleItem);
		if (null == itemRecod) {
			itemRecod = new ItemRecod();
		}
		return mCurrentfirstVisibleItem == 0 ? -itemRecod.top : height
				- itemRecod.top;
	}

	private void setListener() {
		mPinnedGoto.setOnClickListener(this);
		mPinnedSmile.setOnClickListener(this);
		mPinnedCry.setOnClickListener(this);

		// Tapping the loading/retry container retries the load.
		mRefreshCon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				autoRefresh();
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				MobclickAgent.onEvent(getActivity(),
						"myGoto_sectionClickBtn");
				Intent intent = new Intent();
				// Because of the headers, getAdapter() returns a wrapping adapter whose getItem
				// gives null for header rows, so a header tap opens DetailActivity without a
				// section_id.
				RemarkBean.Body.GotoItem item = (RemarkBean.Body.GotoItem) arg0.getAdapter().getItem(position);
				intent.setClass(getActivity(), DetailActivity.class);
				if (item != null)
					intent.putExtra("section_id", item.pSectionId);
				startActivity(intent);
			}
		});

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mCurrentfirstVisibleItem = firstVisibleItem;
				LogUtils.i("firstVisible", "" + mCurrentfirstVisibleItem);
				View firstView = view.getChildAt(0);

				if (null != firstView) {
					// Updates the existing record for this position, or creates one, so the height
					// and top stay current for getScrollY.
					ItemRecod itemRecord = recordSp.get(firstVisibleItem);
					if (null == itemRecord) {
						itemRecord = new ItemRecod();
					}
					itemRecord.height = firstView.getHeight();
					itemRecord.top = firstView.getTop();
					recordSp.append(firstVisibleItem, itemRecord);
				}
				if (mListener != null) {
					mListener.onMyScroll(getScrollY());
				}
				// Load-more only fires from state 0, and fewer than 3 rows must remain below the
				// view. Example: total 22, first 15, visible 5 leaves 2, which triggers it. The
				// state is set to 1 before the request so later scroll events don't send it again.
				if (mAdapter.getState() == 0
						&& totalItemCount != 0) {
					boolean loadMore = (totalItemCount - firstVisibleItem - visibleItemCount) < 3;
					// totalItemCount includes the two headers, so the adapter's own count is
					// checked to avoid paging an empty list.
					boolean isEmpty = mAdapter.getCount() == 0;
					if (loadMore && !isEmpty) {
						mAdapter.setState(1);
						onLoadMore();
					}
				}
			}
		});

		mList.setonRefreshListener(new CmPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	/**
	 * Replaces whatever is in the fl_child_frag container with the given fragment, using a fade
	 * transition.
	 */
	public void changeFragment(Fragment targetFragment) {
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_child_frag, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	/**
	 * Each filter tab restyles the three segments and separators for its selection, sets
	 * remark_type (-1, 1 or 2), resets to page 1 and reloads, replacing the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_goto) {
			mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l);
			mPinnedSmile.setBackgroundResource(R.color.find_item);
			mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.VISIBLE);
			mParam.remark_type = -1;
			mParam.curpage = 1;
			loadData(false);
		} else if (v.getId() == R.id.ll_smile) {
			mPinnedSmile.setBackgroundResource(R.color.goto_bar_selected);
			mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.GONE);
			mParam.remark_type = 1;
			mParam.curpage = 1;
			loadData(false);
		} else if (v.getId() == R.id.ll_cry) {
			mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r);
			mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedSmile.setBackgroundResource(R.color.find_item);
			mSeperator1.setVisibility(View.VISIBLE);
			mSeperator2.setVisibility(View.GONE);
			mParam.remark_type = 2;
			mParam.curpage = 1;
			loadData(false);
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	/**
	 * With rows already shown, the list is put into its refreshing state after 500 ms. With no
	 * rows, the full loading overlay is shown and page 1 is requested.
	 */
	public void autoRefresh() {
		if (mAdapter.getCount() > 0) {
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.setRefreshing();
				}
			}, 500);
		} else {
			showLoading(true);
			mParam.curpage = 1;
			loadData(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void refresh() {
		mParam.curpage = 1;
		loadData(false);
	}

	/**
	 * The page is advanced before the request; both failure paths in loadData roll it back.
	 */
	public void onLoadMore() {
		mParam.curpage++;
		loadData(true);
	}

	/**
	 * isNext true appends the response's rows; false clears the adapter and refreshes the counts
	 * display.
	 */
	private void loadData(final boolean isNext) {
		GsonRequest<RemarkBean> gotoReq = new GsonRequest<RemarkBean>(
				"https://api.example/v2/remark/userremarklist",
				API.getParamsV25(getGotoParams()), RemarkBean.class,
				new Response.Listener<RemarkBean>() {

					@Override
					public void onResponse(RemarkBean bean) {
						mList.onRefreshComplete();
						if (mIsShow)
							showLoading(false);
						mAdapter.setState(0);
						if (bean != null && bean.isSuccess()) {
							// The counts are overwritten from every successful response, but
							// updateUI only runs on a replacing load.
							mSmileCount = bean.body.pLikeCommentCount;
							mCryCount = bean.body.pUnLikeCommentCount;
							if (isNext) {
								mAdapter.append(bean.body.getItemList());
							} else {
								mAdapter.clear();
								mAdapter.append(bean.body.getItemList());
								updateUI();
							}
							if (!bean.body.isHasNext()) {
								// State 3 stops further load-more, because onScroll only triggers
								// from state 0.
								mAdapter.setState(3);
								mList.addMoreButton();
							}
						} else if (isNext) {
							// An unsuccessful next-page reply undoes the page increment; the state
							// is already 0, so the next scroll near the end retries.
							mParam.curpage--;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						mList.onRefreshComplete();
						if (mIsShow)
							showLoading(false);
						// Only a next-page failure resets the state and rolls back the page. A
						// first-page failure leaves curpage at 1.
						if (isNext) {
							mAdapter.setState(0);
							mParam.curpage--;
						}
						showRefresh();
					}
				});
		query(gotoReq);
	}

	/**
	 * If rows are shown, only a network warning appears. With an empty list, the overlay switches
	 * to its retry button.
	 */
	protected void showRefresh() {
		if (mAdapter.getCount() > 0) {
			CmNotification.warnForNetworkDown();
		} else {
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	public void showLoading(boolean isShow) {
		if (isShow) {
			mIsShow = true;
			// INVISIBLE rather than GONE keeps the list's layout space while the overlay covers
			// it.
			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mIsShow  = false;
			mIvLoading.clearAnimation();
			mList.setVisibility(View.VISIBLE);
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	private String getGotoParams() {
		// The token is read again on each request, so a token changed after initParams is still
		// used.
		mParam.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(mParam, Params.RemarkParam.class);
	}

	/**
	 * Starts unfiltered: remark_type -1 is the same value the all tab sends, and city_id is fixed
	 * at -1.
	 */
	private void initParams() {
		mParam = new Params.RemarkParam();
		mParam.city_id = -1;
		mParam.curpage = 1;
		mParam.perpage = CmConstant.PERPAGE;
		mParam.access_token = App.getConfig().getUserToken();
		mParam.other_uid = mOtherId;
		mParam.remark_type = -1;
	}

	private String deleteParams() {
		Params.RemarkDropParam param = new Params.RemarkDropParam();
		param.access_token = App.getConfig().getUserToken();
		// mRemarkId is set by the delete callback just before dropComment runs.
		param.remark_id = mRemarkId;
		return new Gson().toJson(param);
	}

	/**
	 * Success needs no action because the row is already gone. Failure warns and reloads the first
	 * page.
	 */
	public void dropComment() {

		GsonRequest<NoRetBean> commentReq = new GsonRequest<NoRetBean>(
				"https://api.example/v2/remark/drop",
				API.getParamsV25(deleteParams()), NoRetBean.class,
				new Response.Listener<NoRetBean>() {

					@Override
					public void onResponse(NoRetBean bean) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						CmNotification.warnForNetworkDown();
						refresh();
					}
				});
		query(commentReq);
	}

	/**
	 * The total is smile plus cry. The pinned bar is shown only when both counts are positive.
	 * With exactly one positive (e.g. smile 3, cry 0), the no-data view is hidden and the bar
	 * keeps its current visibility.
	 */
	public void updateUI() {
		((TextView) mParentView.findViewById(R.id.tv_goto)).setText(""
				+ (mSmileCount + mCryCount));
		((TextView) mParentView.findViewById(R.id.tv_smile)).setText(""
				+ mSmileCount);
		((TextView) mParentView.findViewById(R.id.tv_cry)).setText(""
				+ mCryCount);

		if (mSmileCount == 0 && mCryCount == 0) {// 没数据时
			mNoData.setVisibility(View.VISIBLE);
			mPinnedBar.setVisibility(View.GONE);
		} else {// 有数据时
			if (mSmileCount > 0 && mCryCount > 0) {
				mNoData.setVisibility(View.GONE);
				mPinnedBar.setVisibility(View.VISIBLE);
			} else {
				mNoData.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setOnMyScrollListener(CmInterface.onMyScrollListener l) {
		this.mListener = l;
	}

	/**
	 * Moves the retry overlay and the no-data block to value plus the nodata_margin_top_user
	 * dimension, but only while each is visible.
	 */
	@Override
	public void movePosition(int value) {
		if (mRefreshRlCon != null && mRefreshRlCon.getVisibility() == View.VISIBLE) {
			float dimen_y = getResources().getDimension(R.dimen.nodata_margin_top_user);
			mRefreshRlCon.setY((float) value + dimen_y);
		}
		if (mNoData != null && mNoDataSub.getVisibility() == View.VISIBLE) {
			float dimen_y = getResources().getDimension(R.dimen.nodata_margin_top_user);
			mNoDataSub.setY((float) value + dimen_y);
		}
		if(mList!=null){
		}
	}

}
