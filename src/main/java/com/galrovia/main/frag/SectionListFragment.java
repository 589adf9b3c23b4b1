/*
 * Shows a paged list of sections from a remote list request, with a pinned filter bar whose child
 * fragments report picks back through refreshByFilter and movePosition, and a city picker popup
 * used only for the favorite category. onCreate reads the request parameters from the arguments
 * and clones them into mFinalParam, which seeds the child fragments, while mRequestParam is
 * rewritten by getParams before each request. initView builds the views and calls initData, which
 * builds the child fragments, list header and listeners and starts the first load. loadData
 * replaces rows for page 1 and appends them for later pages. The adapter state gates paging: 0
 * when idle, 1 while a page loads, 3 once the server reports no next page.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.CityAdapter;
import com.galrovia.main.adapter.SectionListAdapter;
import com.galrovia.main.customCom.CmPullListView;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.FragmentTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.ItemRecod;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.NewSectionBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the refresh and city buttons, the like listener for list rows,
 * the row tap listener, and the onBarClick target that child filter fragments call.
 */
public class SectionListFragment extends BaseFragment implements
		View.OnClickListener, CmInterface.OnLikeClickListener,
		AdapterView.OnItemClickListener, CmInterface.onBarClick {
	/**
	 * Category values compared against mRequestParam.cat_type; only the tag and favorite values
	 * change behaviour in this class.
	 */
	public static final String CAT_TYPE_TAG = "tag";
	public static final String CAT_TYPE_REMARK = "remark";
	public static final String CAT_TYPE_FAVORITE = "favorite";
	public static final String CAT_TYPE_NEARBY = "nearby";
	public static final String CAT_TYPE_SEARCH = "search";
	/**
	 * Request code passed to startActivityForResult in onItemClick and checked in
	 * onActivityResult.
	 */
	public static final int REQUEST_FOR_DETAIL = 0x0D;

	/**
	 * Alpha of the city button captured in initView; the tap fade runs from it down to a third of
	 * it.
	 */
	private float mAlpha;
	/**
	 * Section count from the last page-1 response; setCityBtn shows the city button only while it
	 * is positive.
	 */
	protected int mTotalSecCount;

	/**
	 * Height and top of the first visible child, keyed by list position, recorded in onScroll and
	 * summed by getScrollY; cleared by every autoRefresh.
	 */
	private SparseArray<ItemRecod> recordSp = new SparseArray<ItemRecod>();
	private View mParentView;
	private CmPullListView mList;
	private SectionListAdapter mAdapter;
	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;
	private LinearLayout mLlTopCity;
	private TextView mTopCity;
	private CityAdapter mCityAdapter;
	private ListView mCityListView;
	private PopupWindow mPopupWindow;
	private View mPopupWindowView;
	private String mSelectCity;
	private CmInterface.onMyScrollListener mListener;
	private int mCurrentfirstVisibleItem = 0;
	/**
	 * Number of passes resetList makes, one for each fixed city name it checks.
	 */
	public final int TOTAL_CITY = 6;
	private Tag mTag;
	SepecailTagFragment oneFragment;
	SectionZoneFragment twoFragment;
	SectionSortFragment ThreeFragment;
	MapFragment FourFragment;
	/**
	 * Child filter fragments in pinned bar order; showFragment uses the bar index directly, and
	 * the list holds three or four entries depending on tag type.
	 */
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	public static final int FRAG_ID03 = 3;
	private PinnedBar mPinnedBar;
	/**
	 * Mutable request object: curpage, tag_id, city_id, group_id and access_token are overwritten
	 * before or during loads.
	 */
	private Params.SectionList mRequestParam;
	private List<String> mCityList;
	/**
	 * True while the full-screen loader is shown; response handlers hide the loader only when it
	 * is set.
	 */
	private boolean mIsShow;
	private ImageView mIvLoading;
	private Animation mRotateAnim;
	/**
	 * Unchanged copy of the arguments except city_id, cloned again for each child fragment.
	 */
	private Params.SectionList mFinalParam;
	private RelativeLayout mRefreshCon;
	private LinearLayout mNoDataLL;
	private TextView mNoDataUser;
	private RelativeLayout mRefreshRlCon;

	/* 延迟隐藏顶部城市控件 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				setCityBtn(4);
				break;

			default:
				break;
			}
		};
	};
	/**
	 * First picture URL of the first section from the last page-1 load; empty until such a load
	 * returns rows.
	 */
	private String mFirstSecUrl = "";
	/**
	 * Filter ids start at 0 and are set to -1 by a reset; getParams sends only positive values.
	 */
	private int local_areaid = 0;
	private int local_tagid = 0;
	private int local_groupid = 0;

	/**
	 * Both objects are serialized into the arguments; onCreate clones the params, so they must not
	 * be null, and the tag is read only for the tag category.
	 */
	public static SectionListFragment getItem(Params.SectionList obj, Tag tag) {
		SectionListFragment mSectionListFragment = new SectionListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("params", obj);
		bundle.putSerializable("taginfo", tag);
		mSectionListFragment.setArguments(bundle);
		return mSectionListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRotateAnim = Helper.getAnimation(getActivity());
		mTag = (Tag) getArguments().getSerializable("taginfo");
		mRequestParam = (Params.SectionList) getArguments().getSerializable(
				"params");
		// The clone keeps child fragments on the original parameters while getParams rewrites
		// mRequestParam; only city_id is copied back later.
		mFinalParam = mRequestParam.clone();

		mCityList = new ArrayList<String>();
		String[] array = getResources()
				.getStringArray(R.array.residemenu_popname);
		transferList(array, mCityList);
		// Created once per fragment instance, so after a view rebuild the old rows remain and
		// autoRefresh takes the pull-to-refresh path instead of the full-screen loader.
		mAdapter = new SectionListAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.section_list_frag, container,
				false);
		// initView ends by calling initData, so the first request is issued from onCreateView.
		initView();
		return mParentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		setCityBtn(0);
		if (mRequestParam.cat_type.equals(CAT_TYPE_TAG)) {
			// Tag category reads pTagType, so mTag must be present for that category.
			mPinnedBar.updateLayout(mTag.pTagType);
		} else {
			mPinnedBar.updateLayout();
		}

		// Child fragments and the header are set up before setAdapter; ListView needs headers
		// added before the adapter on older platform versions.
		initFragment();
		initNoData();
		addCusHeader();
		mList.setAdapter(mAdapter);
		setListener();
		// Passing true closes any child fragments tagged frag0 onward and rebuilds them before
		// loading page 1.
		autoRefresh(true);
	}

	/**
	 * Builds fresh fragments on each call, each with its own clone of mFinalParam. Tag type 3
	 * keeps only the special tag fragment, type 4 only the zone fragment, anything else keeps
	 * both; sort and map always follow, so type 3 gives [special, sort, map].
	 */
	private void initFragment() {
		fragmentList.clear();
		oneFragment = (SepecailTagFragment) SepecailTagFragment
				.getItem(mFinalParam.clone());
		twoFragment = (SectionZoneFragment) SectionZoneFragment
				.getItem(mFinalParam.clone());
		ThreeFragment = new SectionSortFragment();
		FourFragment = (MapFragment) MapFragment.getItem(mFinalParam.clone());

		if (mRequestParam.cat_type.equals(CAT_TYPE_TAG)) {
			if (mTag.pTagType == 3) {
				fragmentList.add(oneFragment);
			} else if (mTag.pTagType == 4) {
				fragmentList.add(twoFragment);
			} else {
				fragmentList.add(oneFragment);
				fragmentList.add(twoFragment);
			}
		} else {
			fragmentList.add(oneFragment);
			fragmentList.add(twoFragment);
		}
		fragmentList.add(ThreeFragment);
		fragmentList.add(FourFragment);

		// All four fragments get the listener, including any left out of fragmentList.
		oneFragment.setOnBarClickListener(this);
		twoFragment.setOnBarClickListener(this);
		ThreeFragment.setOnBarClickListener(this);
		FourFragment.setOnBarClickListener(this);

	}

	private void initNoData() {

		// Text depends on other_uid: non-zero selects the text for another user's collection.
		int picId = R.drawable.goto_nodata1;
		int picTx = 0;
		if (mRequestParam.other_uid != 0)
			picTx = R.string.collect_nodata_other;
		else
			picTx = R.string.collect_nodata;

		mNoDataUser.setCompoundDrawables(
				null,
				Helper.getTextViewIcon(getActivity(), picId),
				null,
				null);
		mNoDataUser.setText(getResources().getString(picTx));
	}

	/**
	 * 设置顶部城市控件是否显示
	 */
	public void setCityBtn(int show) {
		if (mTotalSecCount > 0 && mRequestParam.cat_type.equals(CAT_TYPE_FAVORITE)) {
			mLlTopCity.setVisibility(show);
		} else {
			mLlTopCity.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 给ListView添加一个头部
	 */
	private void addCusHeader() {
		View v;
		if (mRequestParam.cat_type.equals(CAT_TYPE_TAG)) {
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.tag_empty_header, null, false);
		} else {
			v = LayoutInflater.from(getActivity()).inflate(
					R.layout.user_center_empty_header, null, false);
		}
		mList.addHeaderView(v);
		// The end marker stays hidden until a response reports no next page and loadData adds it
		// back.
		mList.removeMoreButton();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		mRefreshCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) mParentView.findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
		mRefreshRlCon = (RelativeLayout) mParentView.findViewById(R.id.rl_refresh_con);
		mNoDataLL = (LinearLayout) mParentView.findViewById(R.id.ll_no_data);
		mNoDataUser = (TextView) mParentView.findViewById(R.id.tv_no_data_user);

		mList = (CmPullListView) mParentView.findViewById(R.id.list);
		mPinnedBar = (PinnedBar) mParentView.findViewById(R.id.pinnedbar);

		mLlTopCity = (LinearLayout) mParentView.findViewById(R.id.ll_top_city);
		mTopCity = (TextView) mParentView.findViewById(R.id.tv_top_city);
		mAlpha = mLlTopCity.getAlpha();

		mCityAdapter = new CityAdapter(getActivity(), true, null);

		mPopupWindowView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_collect_city, null);
		mPopupWindow = new PopupWindow(mPopupWindowView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow dismisses on outside touches only when it has a background, so a fully
		// transparent drawable is set; its alpha is then set to 154 of 255.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.getBackground().setAlpha(154);
		// 设置 popupwindow 消失时的监听
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				// The literals are the receivers, so a null selection reaches the null test
				// without throwing; null, empty and 全部 all show the label that isShowPinBar
				// compares against.
				if ("全部".equals(mSelectCity) || "".equals(mSelectCity)
						|| mSelectCity == null)
				{
					mTopCity.setText("全部城市");
				} else
					mTopCity.setText("" + mSelectCity);

				// Restores the city button that the tap handler hid.
				setCityBtn(0);
			}
		});
		mCityListView = (ListView) mPopupWindowView
				.findViewById(R.id.lv_city_list);

		mLlTopCity.setOnClickListener(this);

		mCityListView.setAdapter(mCityAdapter);
		mCityAdapter.append(mCityList);

		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes mCityList, so the adapter rows are taken to follow mCityList order.
				mSelectCity = mCityList.get(pos);
				if (mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}
				// Moves the picked city to the front; see resetList for the resulting order.
				resetList(mCityList, mSelectCity, TOTAL_CITY);
				mCityAdapter.append(mCityList);
				// The new city reaches the request through getParams, which maps mSelectCity to
				// city_id.
				autoRefresh(true);
			}
		});

		mPopupWindow.setFocusable(true);
		mCityListView.setFocusable(true);

		initData();
	}

	private void setListener() {

		mRefreshBtn.setOnClickListener(this);

		mAdapter.setOnLikeClickListner(this);
		mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {
			@Override
			public void pinnedBarCallBack(int index) {
				// The bar stays hidden while the child fragment is open; refreshByFilter makes it
				// visible again.
				mPinnedBar.setVisibility(View.INVISIBLE);
				showFragment(index);
			}
		});

		mList.setOnItemClickListener(this);
		mList.setonRefreshListener(new CmPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions include the list header, so recordSp keys match the positions
				// getScrollY walks.
				mCurrentfirstVisibleItem = firstVisibleItem;
				View firstView = view.getChildAt(0);
				if (null != firstView) {
					ItemRecod itemRecord = (ItemRecod) recordSp
							.get(firstVisibleItem);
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

				// Only the idle state pages; setting 1 before onLoadMore stops further scroll
				// events from issuing duplicate requests until a response resets it.
				if (mAdapter.getState() != 0)
					return;

				// 是否接近尾部
				if (totalItemCount == 0) {
					return;
				}

				// Example: 20 items, first visible 15, 4 visible leaves 1 below the screen, under
				// 3, so the next page loads; isTop stops paging while the adapter is empty but the
				// header still counts.
				boolean closeToEnd = (totalItemCount - firstVisibleItem - visibleItemCount) < 3;
				boolean isTop = mAdapter.getCount() == 0;
				if (closeToEnd && !isTop) {
					mAdapter.setState(1);
					onLoadMore();
				}
			}
		});
	}

	/**
	 * 判断二级分类是否要显示
	 * 
	 * @param isShow
	 */
	public void isShowPinBar(boolean isShow) {
		if (mPinnedBar != null) {
			if (isShow) {
				if(mRequestParam.cat_type.equals(CAT_TYPE_FAVORITE) && mTopCity.getText().equals("全部城市")) {
					mPinnedBar.setVisibility(View.INVISIBLE);
				} else {
					mPinnedBar.setVisibility(View.VISIBLE);
				}
				setCityBtn(4);
			} else {
				mPinnedBar.setVisibility(View.INVISIBLE);
				setCityBtn(0);
			}
		}
	}

	public void setCityGone(boolean isHide) {
		if (isHide) {
			setCityBtn(4);
		} else {
			setCityBtn(0);
		}
	}

	/**
	 * 刷新所有
	 */
	public void autoRefresh(boolean isNeedUpdate) {
		if (isNeedUpdate) {
			// Closes tags frag0 to frag(n-1) for the current list size before initFragment
			// replaces the list.
			for (int i = 0; i < fragmentList.size(); i++) {
				FragmentTool.closeFragment(getChildFragmentManager(), "frag" + i);
			}
			initFragment();
		}
		// Recorded geometry belongs to the old rows, so it is dropped before any reload.
		recordSp.clear();
		if (mAdapter.getCount() > 0) {
			mList.postDelayed(new Runnable() {
				@Override
				public void run() {
					mList.setRefreshing();
				}
			}, 500);
		} else {
			showLoading(true);
			mRequestParam.curpage = 1;
			loadData(false);
		}
	}

	private void refresh() {
		mRequestParam.curpage = 1;
		loadData(false);
	}

	/**
	 * curpage moves first; failure handlers step it back so the next attempt asks for the same
	 * page.
	 */
	public void onLoadMore() {
		mRequestParam.curpage++;
		loadData(true);
	}

	/**
	 * With rows on screen a failure only warns; an empty list shows the refresh button instead.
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

	public void showLoading(boolean show) {
		if (show) {
			mIsShow = true;
			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mIsShow = false;
			mIvLoading.clearAnimation();
			mList.setVisibility(View.VISIBLE);
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * isNext selects append versus replace and decides whether a failure rolls curpage back.
	 */
	private void loadData(final boolean isNext) {

		Response.Listener<NewSectionBean> listener = new Response.Listener<NewSectionBean>() {
			@Override
			public void onResponse(NewSectionBean result) {
				// Runs first in both handlers so the pull header stops whatever the outcome.
				mList.onRefreshComplete();
				if (mIsShow) {
					showLoading(false);
				}
				mAdapter.setState(0);
				if (result != null && result.isSuccess()) {
					if (isNext) {
						mAdapter.append(result.body.pSectionList);
					} else {
						mAdapter.clear();
						mAdapter.append(result.body.pSectionList);
						// Takes the first picture of the first section, so that section's picture
						// list must not be empty.
						if (mAdapter.getCount() > 0)
							mFirstSecUrl = result.body.pSectionList.get(0).pPicUrl
									.get(0);
						// Total count and the empty state change only on page 1 responses.
						mTotalSecCount = result.body.pSectionCount;
						updateUI();
					}

					// State 3 stops onScroll from paging further and shows the end marker.
					if (!result.body.isHasNext()) {
						mAdapter.setState(3);
						mList.addMoreButton();
					}
				} else if (isNext) {
					// An unsuccessful page 1 result leaves the current rows and state as they
					// were.
					mRequestParam.curpage--;
				}
			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mList.onRefreshComplete();
				// Only paging errors reset state and curpage; a page 1 error leaves curpage at 1.
				if (isNext) {
					mAdapter.setState(0);
					mRequestParam.curpage--;
				}
				if (mIsShow) {
					showLoading(false);
				}
				showRefresh();
			}

		};
		String url = "https://apiv25.sample.example/v2/section/list";
		// getParams rewrites mRequestParam before it is serialized into the request body.
		GsonRequest<NewSectionBean> request = new GsonRequest<NewSectionBean>(
				url, API.getParamsV25(getParams()), NewSectionBean.class,
				listener, error);

		query(request);
	}

	public String getFirstSecUrl() {
		return mFirstSecUrl;
	}

	/**
	 * With no area or tag filter the collection text and icon are set; with a filter only the icon
	 * changes and the text stays as last set.
	 */
	protected void updateUI() {

		if (mAdapter.getCount() > 0) {
			mNoDataLL.setVisibility(View.GONE);
		} else {

			if (local_areaid <= 0 && local_tagid <= 0) {
				int picId = R.drawable.goto_nodata1;
				int picTx;
				if (mRequestParam.other_uid != 0)
					picTx = R.string.collect_nodata_other;
				else
					picTx = R.string.collect_nodata;
				mNoDataUser.setCompoundDrawables(
						null,
						Helper.getTextViewIcon(getActivity(), picId),
						null,
						null);
				mNoDataUser.setText(getResources().getString(picTx));
			} else {
				mNoDataUser.setCompoundDrawables(
						null,
						Helper.getTextViewIcon(getActivity(), R.drawable.recommend_delete),
						null,
						null);
			}

			mNoDataLL.setVisibility(View.VISIBLE);

		}

	}

	private String getParams() {

		if (mRequestParam.cat_type.equals(CAT_TYPE_FAVORITE)) {
			// City name maps to an id; an unmapped name (0) becomes -1.
			mRequestParam.city_id = CityManager.reflectN2C(mSelectCity) != 0 ? CityManager.reflectN2C(mSelectCity) : -1;

			// Example: area 12 and tag 7 give "12,7"; area -1 and tag 7 give "7"; neither positive
			// gives an empty string.
			if (local_areaid > 0 && local_tagid > 0) {
				mRequestParam.tag_id = local_areaid + "," + local_tagid;
			} else if (local_areaid > 0 && local_tagid <= 0) {
				mRequestParam.tag_id = local_areaid + "";
			} else if (local_areaid <= 0 && local_tagid > 0) {
				mRequestParam.tag_id = local_tagid + "";
			} else {
				mRequestParam.tag_id = "";
			}
		} else if (mRequestParam.cat_type.equals(CAT_TYPE_TAG)) {
			mRequestParam.city_id = -1;
			if (local_areaid > 0 && local_tagid > 0) {
				mRequestParam.tag_id = local_areaid + "," + local_tagid;
			} else if (local_areaid > 0 && local_tagid <= 0) {
				mRequestParam.tag_id = local_areaid + "";
			} else if (local_areaid <= 0 && local_tagid > 0) {
				mRequestParam.tag_id = local_tagid + "";
			} else {
				mRequestParam.tag_id = "";
			}

			// Label id is appended last; area 12 with label 3 gives "12,3".
			if (mRequestParam.local_taglabel_id > 0) {
				if (mRequestParam.tag_id.equals("")) {
					mRequestParam.tag_id = mRequestParam.local_taglabel_id
							+ "";
				} else {
					mRequestParam.tag_id += ","
							+ mRequestParam.local_taglabel_id;
				}
			}

		} else {
			// Other categories keep the tag_id from the arguments unless the city tap cleared it.
			mRequestParam.city_id = -1;
		}

		// group_id is only sent when positive; 0 or -1 (all, or the city picker) drops the group
		// of the previous request.
		if (local_groupid > 0) {
			mRequestParam.group_id = local_groupid + "";
		} else {
			mRequestParam.group_id = null;
		}

		// Copied so child fragments built afterwards by initFragment see the chosen city.
		mFinalParam.city_id = mRequestParam.city_id;

		// Token is read on each call, so a login change applies to the next request.
		mRequestParam.access_token = App.getConfig().getUserToken();
		return new Gson().toJson(mRequestParam);
	}

	/**
	 * Uses the tag "fragment", which the frag-index closes in autoRefresh do not cover.
	 */
	public void changeFragment(Fragment fragment) {
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_child_frag, fragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		switch (v.getId()) {
		case R.id.tv_refresh_btn:
			autoRefresh(true);
			break;

		case R.id.ll_top_city:

			// Resets the bar and all local filters to -1, so the next request carries no tag or
			// group.
			mPinnedBar.reset();
			setCityBtn(View.GONE);
			mRequestParam.tag_id = "";
			local_areaid = -1;
			local_tagid = -1;
			local_groupid = -1;
			int[] location = new int[2];
			mLlTopCity.getLocationOnScreen(location);

			// A negative y offset of the button's height places the popup over the button rather
			// than below it.
			mPopupWindow.showAsDropDown(mLlTopCity, 0, -mLlTopCity.getHeight());

			// Sleeps 200 ms, matching the fade duration, then has mHandle hide the button on its
			// looper.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mHandle.obtainMessage();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					msg.arg1 = 1;
					mHandle.sendMessage(msg);
				}
			}).start();

			AnimationSet aSet = new AnimationSet(true);
			AlphaAnimation aAni = new AlphaAnimation(mAlpha, mAlpha / 3);
			aAni.setDuration(200);
			aSet.addAnimation(aAni);

			mLlTopCity.startAnimation(aSet);
			break;

		default:
			break;
		}
	}

	/**
	 * First use of an index adds that list entry under tag "frag"+index; later uses show the
	 * existing one. The index must be below fragmentList.size().
	 */
	protected void showFragment(int index) {
		BaseFragment frag = (BaseFragment) getChildFragmentManager()
				.findFragmentByTag("frag" + index);
		if (frag == null) {
			getChildFragmentManager()
					.beginTransaction()
					.add(R.id.fl_child_frag, fragmentList.get(index),
							"frag" + index).commit();
		} else {
			getChildFragmentManager()
					.beginTransaction()
					.show(frag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
					.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the data intent must be present; the returned like state is applied to row
		// sid.
		if (requestCode == REQUEST_FOR_DETAIL && resultCode == Activity.RESULT_OK) {
			boolean stat = data.getBooleanExtra("collected", false);
			int sid = data.getIntExtra("sid", 0);
			mAdapter.updateLike(sid, stat);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// ListView wraps the adapter when headers exist, and the header reports a different view
		// type, so header taps skip the type 0 branch.
		int type = adapter.getAdapter().getItemViewType(position);

		if (type == 0) {
			MobclickAgent.onEvent(getActivity(), "myCollect_sectionClickBtn");
			Section item = (Section) adapter.getAdapter().getItem(position);

			Intent in = new Intent(getActivity(), DetailActivity.class);
			in.putExtra("section_id", item.pSectionId);

			// The collect flag is sent only for a logged-in user.
			if (App.isLogin()) {
				in.putExtra("collect",
						mAdapter.isCollected(item.pSectionId));
			}

			startActivityForResult(in, REQUEST_FOR_DETAIL);
		}
	}

	@Override
	public void onLikeClick(boolean isSelect, int sectionId) {

		// Logged-out users get the login dialog and no request is made.
		if (App.isLogin()) {
			APIManager.collectState(getActivity(), sectionId, isSelect,
					new CmInterface.onLikeStateListener() {

						@Override
						public void onLikeStateChanged(int sid, boolean isSelect) {
							mAdapter.updateLike(sid, !isSelect);
						}
					});
		} else {
			CmDialog.loginPop(getActivity());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setOnMyScrollListener(CmInterface.onMyScrollListener l) {
		mListener = l;
	}

	/**
	 * 计算滑动的距离
	 * 
	 * @return
	 */
	private int getScrollY() {
		// Sums recorded heights of positions before the first visible one.
		int height = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
			if (null != itemRecod) {
				height += itemRecod.height;
			}
		}
		ItemRecod itemRecod = (ItemRecod) recordSp
				.get(mCurrentfirstVisibleItem);
		if (null == itemRecod) {
			itemRecod = new ItemRecod();
		}
		// Positions with no recorded height add 0 to the sum. Example: item heights 100 and 120
		// recorded for positions 0 and 1, first visible position 2 with top -30, gives 220 - (-30)
		// = 250. At position 0 the result is the negated top of item 0.
		return mCurrentfirstVisibleItem == 0 ? -itemRecod.top : height - itemRecod.top;
	}

	/**
	 * 重置城市列表，选中的城市排在首位
	 * 
	 * @param list
	 *            城市集合
	 * @param str
	 *            选中的城市
	 * @param total
	 *            显示的总数
	 */
	private void resetList(List<String> list, String str, int total) {

		List<String> lt = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			lt.add(list.get(i));
		}
		for (int i = 0; i < lt.size(); i++) {
			if (str.equals(lt.get(i))) {
				// Removes only the first match; each later pass also moves at most one name.
				lt.remove(str);
				break;
			}
		}
		list.clear();

		list.add(str);

		for (int i = 0; i < total; i++) {

			for (int j = 0; j < lt.size(); j++) {
				String name = lt.get(j);

				if (i == 0 && "全部".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				} else if (i == 1 && "北京".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				} else if (i == 2 && "上海".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				} else if (i == 3 && "广州".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				} else if (i == 4 && "深圳".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				} else if (i == 5 && "香港".equals(name)) {
					list.add(name);
					lt.remove(name);
					break;
				}
			}
		}

	}

	/**
	 * 对原城市集合进行填充
	 * 
	 * @param array
	 *            填充的内容
	 * @param list
	 *            填充的对象
	 */
	private void transferList(String[] array, List<String> list) {

		for (int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
	}

	@Override
	public void movePosition(int position) {
		if (mRefreshRlCon != null && mRefreshRlCon.getVisibility() == View.VISIBLE) {
			float marginTop = (float) getResources()
					.getDimension(R.dimen.nodata_margin_top_user);
			mRefreshRlCon.setY(position + marginTop);
		}
		if (mNoDataLL != null && mNoDataUser.getVisibility() == View.VISIBLE) {
			float marginTop = (float) getResources()
					.getDimension(R.dimen.nodata_margin_top_user);
			mNoDataUser.setY(position + marginTop);
		}
		if (mLlTopCity != null) {
			LogUtils.i("sssss", mLlTopCity.getY() + "__" + position);
			float marginTop = (float) getResources()
					.getDimension(R.dimen.ll_city_btn_margin_top);
			mLlTopCity.setY(position + marginTop);
		}
	}

	@Override
	public void refreshByFilter(int flag, Tag obj, boolean isCancel) {
		// The bar is made visible again whether the pick was kept or cancelled.
		mPinnedBar.setVisibility(View.VISIBLE);
		if (!isCancel) {  //获取筛选内容，然后刷新所有页面
			// With three fragments the area slot is 0, otherwise 1; sort is one slot further on.
			int index; //筛选栏数量不同，处理位置也不同
			if (fragmentList.size() == 3)
				index = 0;
			else
				index = 1;

			switch (flag) {
			/*
			 * flag：1 分类筛选 flag:2 排序 flag:5 区域筛选
			 */
			case 1:
				// No tag means all categories: group 0 and tag -1, so neither is sent.
				if (obj == null) {
					mPinnedBar.setItemText(0, "全部");
					local_groupid = 0;
					local_tagid = -1;
				} else {
					mPinnedBar.setItemText(0, obj.pTagName);
					local_groupid = obj.pGroupId;
					local_tagid = obj.pTagId;
				}
				autoRefresh(false);
				break;
			case 2:
				mPinnedBar.setItemText(index + 1, obj.pTagName);
				// pTagId indexes CmConstant.SORTWAY, so it must be within that array.
				mRequestParam.sortway = CmConstant.SORTWAY[obj.pTagId];
				// Distance sort without a location opens the GPS dialog and skips the reload,
				// though sortway is already stored for the next load.
				if (mRequestParam.sortway.equals("distance")
						&& App.getLocationWatcher().getLocation() == null) {
					CityManager.showGpsDialog(getActivity());

				} else {
					autoRefresh(false);
				}
				break;

			case 5: {
				// The literal 全城 clears the area filter to -1.
				if (obj.pTagName.equals("全城")) {
					mPinnedBar.setItemText(index, "全城");
					local_groupid = 0;
					local_areaid = -1;
				} else {
					mPinnedBar.setItemText(index, obj.pTagName);
					local_groupid = 0;
					local_areaid = obj.pTagId;
				}
				autoRefresh(false);
			}
				break;
			}

		}
	}
}
