/*
 * Shows a discovery screen: a pull-to-refresh article list whose custom header carries an
 * auto-advancing banner pager and a tag pager, each with a row of page dots. Every load is built
 * from one shared parameter object, whose page counter refresh resets to 1, load-more increments
 * and a failed load-more rolls back. The response either replaces the list and refills both header
 * pagers, or appends a page. The banner auto-play runs on a static handler that holds the fragment
 * only weakly and is cleared when the view goes away.
 */
package com.galrovia.main.frag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ArticleListAdapter;
import com.galrovia.main.adapter.SectionStatePagerAdapter;
import com.galrovia.main.adapter.TagStatePagerAdapter;
import com.galrovia.main.customCom.CusViewPager;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.DiscoveryBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * Listens for city changes to reload and for per-article state changes to update rows; both
 * listeners live only between onCreateView and onDestroyView.
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener,
		CmInterface.onCityStateListener, CmInterface.onZanClickListener {

	private View mParentView;
	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;
	private PullToRefreshListView mList;
	private ArticleListAdapter mAdapter;
	private RelativeLayout mNoData;
	/**
	 * True only while the full-screen loader is up, so the response handlers hide it only when
	 * autoRefresh showed it, not after a pull-to-refresh or load-more.
	 */
	private boolean mIsShow;
	private Animation mRotateAnim;
	private Params.DiscoveryParam mParam;
	private TopViewPagerHandler mTopViewPagerHandler;
	private LinearLayout mDivider4Sec;
	private SectionStatePagerAdapter mSecAdapter;
	private TagStatePagerAdapter mTagAdapter;
	private CusViewPager mSecVp;
	private CusViewPager mTagVp;
	private LinearLayout mDivider4Tag;
	/**
	 * These two flags survive view recreation because the fragment instance is kept; together they
	 * decide whether a newly built view loads data.
	 */
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;

	/**
	 * Returns a new instance on each call; no arguments are passed in.
	 */
	public static Fragment getItem() {
		Fragment fragment = new DiscoverFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded once per fragment and restarted by every showLoading(true).
		mRotateAnim = Helper.getAnimation(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mParentView = inflater.inflate(R.layout.concourse_frag, container, false);
		App.registCityStateListener(this);
		App.registZanStateListener(this);
		initView();
		// initView builds a new, empty adapter each time, so a recreated view must load again; on
		// the first view or after onDestroyView this goes down autoRefresh's empty-list branch
		// with the full-screen loader.
		if (isFirstIn || isDataInvalid) {
			autoRefresh();
			isFirstIn = false;
			isDataInvalid = false;
		}
		return mParentView;
	}

	private void initView() {
		mRefreshCon = (RelativeLayout) mParentView
				.findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) mParentView
				.findViewById(R.id.ll_refresh_btn_con);
		mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);
		mList = (PullToRefreshListView) mParentView.findViewById(R.id.list);
		mNoData = (RelativeLayout) mParentView.findViewById(R.id.fl_no_data);
		initData();
	}

	/**
	 * 初始化数据与适配器
	 */
	private void initData() {
		// Parameters must exist before any load, and the adapters before addCusHeader binds them
		// to the pagers.
		intiParams();
		mAdapter = new ArticleListAdapter(getActivity(), -1);
		mSecAdapter = new SectionStatePagerAdapter(getChildFragmentManager());
		mTagAdapter = new TagStatePagerAdapter(getChildFragmentManager());
		addCusHeader();
		mSecVp.setVisibility(View.GONE);
		mTagVp.setVisibility(View.GONE);
		mList.setAdapter(mAdapter);
		setListener();
		// The handler is rebuilt for each view, so its page counter starts again at 0.
		WeakReference<DiscoverFragment> wk = new WeakReference<DiscoverFragment>(
				this);
		mTopViewPagerHandler = new TopViewPagerHandler(wk);
	}

	/**
	 * 添加自定义头布局
	 */
	private void addCusHeader() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.discovery_header, null, false);
		ListView lv = mList.getRefreshableView();
		mDivider4Tag = (LinearLayout) v.findViewById(R.id.divider4tag);
		mDivider4Sec = (LinearLayout) v.findViewById(R.id.divider4section);
		mSecVp = (CusViewPager) v.findViewById(R.id.vp_find_section);
		mTagVp = (CusViewPager) v.findViewById(R.id.vp_find_tag);
		mSecVp.setAdapter(mSecAdapter);
		mTagVp.setAdapter(mTagAdapter);
		mSecVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Keeps the handler's page counter equal to the page shown, whether the user
				// swiped or auto-play moved it.
				mTopViewPagerHandler.sendMessage(Message
						.obtain(mTopViewPagerHandler,
								mTopViewPagerHandler.MSG_PAGE_CHANGED, index, 0));
				MobclickAgent.onEvent(getActivity(),
						"v25_discover_flash_change");
				// The index is reduced by the adapter's item count before matching a dot, e.g.
				// with 3 items page 7 lights dot 1.
				int current = index % mSecAdapter.getItemCount();
				int dockNum = mDivider4Sec.getChildCount();
				for (int childIndex = 0; childIndex < dockNum; childIndex++) {
					View v = mDivider4Sec.getChildAt(childIndex);
					if (v != null && childIndex != current) {
						((ImageView) v)
								.setImageResource(R.drawable.view_pager_divider_normal);
					} else if (v != null && childIndex == current) {
						((ImageView) v)
								.setImageResource(R.drawable.view_pager_divider_select);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				switch (arg0) {
				// When a swipe settles, auto-advance is scheduled again after MSG_DELAY (4000 ms).
				case ViewPager.SCROLL_STATE_IDLE:
					// 滑动停止
					mTopViewPagerHandler.sendEmptyMessageDelayed(mTopViewPagerHandler.MSG_UPDATE_VIEW, mTopViewPagerHandler.MSG_DELAY);// 重新发送延迟滑动的消息，达到动画效果
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					// 正在滑动
					mTopViewPagerHandler.sendEmptyMessage(mTopViewPagerHandler.MSG_KEEP_SILENT);
					break;
				default:
					break;
				}
			}

		});
		mTagVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				MobclickAgent.onEvent(getActivity(), "v25_discover_tag_change");
				// Same modulo mapping as the banner dots, but the tag pager has no auto-play.
				int current = index % mTagAdapter.getItemCount();
				int dockNum = mDivider4Tag.getChildCount();
				for (int childIndex = 0; childIndex < dockNum; childIndex++) {
					View v = mDivider4Tag.getChildAt(childIndex);
					if (v != null && childIndex != current) {
						((ImageView) v)
								.setImageResource(R.drawable.find_tag_divider_normal);
					} else if (v != null && childIndex == current) {
						((ImageView) v)
								.setImageResource(R.drawable.find_tag_divider_select);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		lv.addHeaderView(v);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		mRefreshBtn.setOnClickListener(this);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load-more starts only while the adapter state is 0; setting state 1 below keeps
				// later scroll events from starting a second request until a response sets it
				// back.
				if (mAdapter.getState() == 0
						&& totalItemCount != 0) {
					boolean closeToEnd = false;
					// Fires when fewer than 3 rows remain below the visible ones, e.g. total 20,
					// first 15, visible 4 leaves 1.
					if (totalItemCount - firstVisibleItem - visibleItemCount < 3) {
						closeToEnd = true;
					}
					// An empty adapter means nothing has loaded yet, so paging is left to refresh.
					boolean isEnd = mAdapter.getCount() == 0;
					if (closeToEnd && !isEnd) {
						mAdapter.setState(1);
						onLoadMore();
					}
				}
			}
		});
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullbeforeRefresh(
					PullToRefreshBase<ListView> refreshView, boolean isOver) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.tv_refresh_btn:
				// The retry button reuses autoRefresh, which shows the full-screen loader when the
				// list is empty.
				autoRefresh();
				break;
			}
		}
	}

	/**
	 * 显示刷新页面
	 **/
	protected void showRefresh() {
		// With rows on screen only a network warning is raised; the error panel with its retry
		// button appears only over an empty list.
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
			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			// Clearing first makes the rotation start over even if it was already running.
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

	protected void updateUI() {
		// Toggles the empty-state view by row count; unlike updateUI(DiscoveryBean), it leaves the
		// header pagers alone.
		if (mAdapter.getCount() <= 0) {

			mNoData.setVisibility(View.VISIBLE);

		} else {
			mNoData.setVisibility(View.GONE);
		}
	}

	public void autoRefresh() {
		// Guards calls from the city listener or the retry button arriving before initView has
		// built the adapter and list.
		if (null == mAdapter || null == mList) {
			return;
		}
		if (mAdapter.getCount() > 0) {
			// With rows already shown, the list is put into its pull-to-refresh state so they stay
			// visible; posted with a 1 ms delay so it runs after the current message.
			mList.postDelayed(new Runnable() {

				@Override
				public void run() {
					mList.setRefreshing(true);
				}
			}, 1);
		} else {
			// An empty list gets the full-screen loader and a load of page 1 directly.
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

	public void onLoadMore() {
		// Moved forward before the request; both response paths step it back if this page fails.
		mParam.curpage = mParam.curpage + 1;
		loadData(true);
	}

	private void loadData(final boolean isNext) {
		query(new GsonRequest<DiscoveryBean>("https://api.example/v2/index/discover",
				API.getParamsV25(getParams()), DiscoveryBean.class,
				new Response.Listener<DiscoveryBean>() {

					@Override
					public void onResponse(DiscoveryBean bean) {
						// Both callbacks end the pull-to-refresh state and the loader first, so
						// the list is never left spinning whatever the outcome.
						mList.onRefreshComplete();
						if (mIsShow) {
							showLoading(false);
						}
						// Reopens load-more before the result is applied; a response without a
						// next page then sets state 3, which onScroll never accepts.
						mAdapter.setState(0);
						if (bean != null && bean.isSuccess()) {
							if (isNext) {
								mAdapter.append(bean.body.pArticleList);
							} else {
								// A first-page load replaces all rows and is the only path that
								// refreshes the header pagers.
								mAdapter.clear();
								mAdapter.append(bean.body.pArticleList);
								updateUI(bean);
							}
						} else if (isNext) {
							// An unsuccessful load-more response rolls the page back so the next
							// scroll asks for the same page again.
							mParam.curpage--;
						}
						if (bean != null && bean.body != null && !bean.body.isHasNext()) {
							mAdapter.setState(3);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mList.onRefreshComplete();
						if (mIsShow) {
							showLoading(false);
						}
						if (isNext) {
							// A failed load-more rolls the page back and reopens loading, while a
							// failed first-page load leaves the page at 1.
							mParam.curpage = mParam.curpage - 1;
							mAdapter.setState(0);
						}
						showRefresh();
					}
				}));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These listeners were registered in onCreateView.
		App.unregistCityStateListener(this);
		App.unregistZanStateListener(this);
		// The list and pagers go with the view, so a new view loads again and restarts auto-play.
		isDataInvalid = true;
		// Drops pending auto-advance so nothing moves the banner pager of the view being
		// destroyed.
		mTopViewPagerHandler.removeCallbacksAndMessages(null);
	}

	public String getParams() {
		// Location, token and city are read on every call, so a city change takes effect on the
		// next request without rebuilding mParam.
		mParam.curlat = App.getCurLat();
		mParam.curlng = App.getCurLng();
		mParam.access_token = App.getConfig().getUserToken();
		mParam.city_id = App.getCurCityId();
		return new Gson().toJson(mParam);
	}

	private void intiParams() {
		// A new parameter object per view starts paging at page 1 with a CmConstant.PERPAGE page
		// size.
		mParam = new Params.DiscoveryParam();
		mParam.curpage = 1;
		mParam.perpage = CmConstant.PERPAGE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 重新加载首页专题小圆点
	 * 
	 * @param num
	 */
	private void reloadSecDividerDock(int num) {
		// Dots are rebuilt from scratch; with 0 or 1 pages none are shown, since there is nothing
		// to switch between.
		mDivider4Sec.removeAllViews();
		if (num > 1) {
			for (int i = 0; i < num; i++) {
				ImageView image = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins here are raw pixels, 8 on each side of a dot.
				lp.setMargins(8, 0, 8, 0);
				// The dot for the pager's current item starts selected; later changes come from
				// onPageSelected.
				if (i == mSecVp.getCurrentItem()) {
					image.setImageResource(R.drawable.view_pager_divider_select);
				} else {
					image.setImageResource(R.drawable.view_pager_divider_normal);
				}
				mDivider4Sec.addView(image, lp);
			}
		}
	}

	/**
	 * Same as the banner dots but with the tag drawables, and driven by the tag pager's current
	 * item.
	 */
	private void reloadTagDividerDock(int num) {
		mDivider4Tag.removeAllViews();
		if (num > 1) {
			for (int i = 0; i < num; i++) {
				ImageView image = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(8, 0, 8, 0);
				if (i == mTagVp.getCurrentItem()) {
					image.setImageResource(R.drawable.find_tag_divider_select);
				} else {
					image.setImageResource(R.drawable.find_tag_divider_normal);
				}
				mDivider4Tag.addView(image, lp);
			}
		}
	}

	/**
	 * Expects bean.body and both of its lists to be non-null; an empty list hides its pager
	 * instead of showing a blank strip.
	 */
	protected void updateUI(DiscoveryBean bean) {
		if (bean.body.pFlashList.size() > 0) {
			mSecVp.setVisibility(View.VISIBLE);
			mSecAdapter.setData(bean.body.pFlashList);
			reloadSecDividerDock(mSecAdapter.getItemCount());
			// Starts auto-play after new banner data; the handler clears pending advances on every
			// message it handles.
			mTopViewPagerHandler.sendEmptyMessageDelayed(mTopViewPagerHandler.MSG_UPDATE_VIEW, mTopViewPagerHandler.MSG_DELAY);
		} else {
			mSecVp.setVisibility(View.GONE);
		}
		if (bean.body.pTagList.size() > 0) {
			mTagVp.setVisibility(View.VISIBLE);
			mTagAdapter.setData(bean.body.pTagList);
			reloadTagDividerDock(mTagAdapter.getItemCount());
		} else {
			mTagVp.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCityChanged(int citycode) {
		autoRefresh();
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished fragment alive; if
	 * it has been collected, messages are ignored.
	 */
	private static class TopViewPagerHandler extends Handler {
		private int currentItem;
		private WeakReference<DiscoverFragment> weakReference;
		protected final int MSG_UPDATE_VIEW = 1;
		protected final int MSG_KEEP_SILENT = 2;
		protected final int MSG_BREAK_SILENT = 3;
		protected final int MSG_PAGE_CHANGED = 4;
		protected final long MSG_DELAY = 4000;

		protected TopViewPagerHandler(WeakReference<DiscoverFragment> wk) {
			super();
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscoverFragment frag = weakReference.get();
			if (frag != null) {
				// 去除所有的滑动消息
				if (frag.mTopViewPagerHandler.hasMessages(MSG_UPDATE_VIEW)) {
					frag.mTopViewPagerHandler.removeMessages(MSG_UPDATE_VIEW);
				}
				switch (msg.what) {
				case MSG_UPDATE_VIEW:
					// Advances from the last recorded page, e.g. after a swipe to page 5 the next
					// tick shows page 6, then schedules the next tick.
					currentItem++;
					LogUtils.d(Helper.getCurUnixTime() + "");
					frag.mSecVp.setCurrentItem(currentItem);
					frag.mTopViewPagerHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW,
							MSG_DELAY);
					break;
				case MSG_BREAK_SILENT:
					frag.mTopViewPagerHandler.sendEmptyMessageDelayed(MSG_UPDATE_VIEW, MSG_DELAY);// 重新发送延迟滑动的消息，达到动画效果
					break;
				case MSG_PAGE_CHANGED:
					// 记录当前的页号，避免播放的时候页面显示不正确。
					currentItem = msg.arg1;
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onZanChanged(int articleId, boolean isZan) {
		// Passes the article id and new state to the adapter, which updates the matching row.
		mAdapter.updateLike(articleId, isZan);
	}
}
