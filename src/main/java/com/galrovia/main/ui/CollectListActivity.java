/*
 * Shows a paged list of favorited sections fetched from a remote list endpoint, with a pinned bar
 * whose tabs swap category, area, sort or map fragments into a child container. onCreate requests
 * the category list, fills paramCollect, wires the adapter and schedules an automatic refresh. The
 * refresh leads to loadData(false), which replaces the list; scrolling near the end calls
 * onLoadMore and loadData(true), which appends. paramCollect is shared mutable state: filter
 * callbacks, paging and the error rollback all change it, and every request reads it. The
 * adapter's state integer gates load-more, and a per-city cache file is appended at startup.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.HomeNearbyAdapter;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CityChange;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.drivers.CollectWatcher;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.frag.FilterZoneFragment;
import com.galrovia.main.frag.NearByCategoryFragment;
import com.galrovia.main.frag.NearByMapFragment;
import com.galrovia.main.frag.NearBySortFragment;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.SectionBean;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.WAPreferences;
import com.galrovia.main.framework.CmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏列表页
 * 
 */
public class CollectListActivity extends BaseActivity implements View.OnClickListener
		, CmInterface.OnLikeClickListener, AdapterView.OnItemClickListener { 
	private TextView mLeftBtn;
	private LinearLayout mPinnedList;
	private PullToRefreshListView mPullListView;
	/**
	 * Adapter state as this class uses it: 0 lets onScroll load more, 1 marks a page request in
	 * flight, 3 marks that no further page exists.
	 */
	private HomeNearbyAdapter mAdapter;
	private SectionBean mBean;
	private PinnedBar mPinnedBar;
	private FragmentManager FragmentManager;
	/**
	 * One request description reused for every list call; getCollectParams reads it fresh each
	 * time, so filter or page changes apply to the next request.
	 */
	private Params.FavoriteList paramCollect;
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	private String mUid;
	private RelativeLayout mLayoutTop;
	private LinearLayout mNoCollect;
	/**
	 * Starting page, copied into paramCollect.curpage by initCollectParams.
	 */
	private int mRequestPage = 1;
	private TextView mCollectCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_frag);
		
		// The profile_id extra becomes other_uid in both request maps; without extras mUid stays
		// null and is put into the maps as null.
		if(getIntent().getExtras() != null){
			mUid = getIntent().getExtras().getString("profile_id");
		}
		
		// Starts the asynchronous category fetch before anything else; its result fills the
		// CategoryBean singleton that the category tab depends on.
		loadCat();
		initCollectParams();
		// The adapter is built around an empty body so the list can be bound before any response
		// arrives.
		mBean = new SectionBean();
		mBean.body = new SectionBean.Body();
		mAdapter = new HomeNearbyAdapter(this, mBean.body);
		initView();
		initData();
		setListener();
		
		// isFirstIn starts true, so on creation the refresh is always scheduled here and both
		// flags are then cleared.
		if (isFirstIn | isDataInvalid) {
			autoRefresh();
			isFirstIn = false;
			isDataInvalid = false;
		}
		
		// Runs right away, while the refresh waits 500 ms, so cached entries show first; the
		// refresh response then clears them because loadData(false) calls clear before append.
		loadHistory();
	}

	private void initData() {
		mLeftBtn.setBackgroundResource(R.drawable.back_icon);
		mPullListView.setAdapter(mAdapter);
	}

	private void initView() {
		mLayoutTop = (RelativeLayout) findViewById(R.id.layout_top);
		mPinnedList = (LinearLayout) findViewById(R.id.ll_list);
		mPullListView = (PullToRefreshListView) findViewById(R.id.list);
		mLeftBtn = (TextView) findViewById(R.id.tv_left_icon);
		mPinnedBar = (PinnedBar) findViewById(R.id.pinnedbar);
		mPinnedBar.updateLayout();
		mNoCollect = (LinearLayout) findViewById(R.id.ll_no_collect);
		mCollectCount = (TextView) findViewById(R.id.tv_middle_title);
	}
	
	/**
	 * Delays 500 ms, then puts the pull-to-refresh view into its refreshing state, which reaches
	 * the OnRefreshListener set in setListener and so calls refresh(). Filter callbacks reuse this
	 * to reload after changing paramCollect.
	 */
	public void autoRefresh() {
		mPullListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullListView.setRefreshing(true);
			}
		}, 500);
	}
	
	private void refresh() {
		// Resetting to page 1 makes every refresh or filter change restart paging from the first
		// page.
		paramCollect.curpage = 1;
		loadData(false);
	}
	
	public void onLoadMore() {
		// The page is incremented before the request; the error listener decrements it again.
		// Example: a failed page-3 request leaves curpage at 2, so the next scroll asks for 3
		// again.
		paramCollect.curpage++;
		loadData(true);
	}
	
	private void loadData(final boolean isNext){
		query(new GsonRequest<SectionBean>("http://apiv2.service.example/v2/favorite/list", API.getParams(getCollectParams())
				, SectionBean.class
				, new Response.Listener<SectionBean>() {
					@Override
					public void onResponse(SectionBean bean) {
						mPullListView.onRefreshComplete();
						// Both listeners reset the state to 0 so onScroll can trigger another
						// load; the success path may then override it with 3.
						mAdapter.setState(0);
						if (bean != null && bean.isOk()) {
							if (isNext) {
								mAdapter.append(bean);
							} else {
								mAdapter.clear();
								mAdapter.append(bean);
							}
							// pSectionCount is the total favorite count: zero shows the empty
							// view, any other value goes into the title, for example "收藏 12".
							if(bean.body.pSectionCount == 0){
								mNoCollect.setVisibility(View.VISIBLE);
							}else {
								mNoCollect.setVisibility(View.GONE);
								mCollectCount.setText("收藏 " + bean.body.pSectionCount);
							}
						} 
						// State 3 makes onScroll return early, so paging stops once the server
						// reports no next page.
						if (null != bean && bean.body != null && !bean.body.isHasNext()) {
							mAdapter.setState(3);
						}
					}
				}
				, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullListView.onRefreshComplete();
						mAdapter.setState(0);
						if (isNext) {
							paramCollect.curpage--;
						}
					}
				}));
		
	}
	
	private void initCollectParams() {
		paramCollect = new Params.FavoriteList();
		paramCollect.city = App.getCurrentCity();
		paramCollect.access_token = "";
		paramCollect.areaid = "";
		paramCollect.childcatid = "";
		paramCollect.catid = "";
		paramCollect.tag_id = "";
		// Uses the live location fix when one exists, otherwise the coordinates App has stored;
		// the doubles become strings by concatenation.
		paramCollect.curlat = App.getLocationWatcher().getLocation() != null
				? App.getLocationWatcher().getLocation().getLatitude() + ""
				: App.getCurLat();
		paramCollect.curlng = App.getLocationWatcher().getLocation() != null
				? App.getLocationWatcher().getLocation().getLongitude() + ""
				: App.getCurLng();
		paramCollect.curpage = mRequestPage;
		paramCollect.perpage = CmConstant.PERPAGE;
		paramCollect.sortway = "";
		paramCollect.is_nearby = "0";
		paramCollect.other_uid = mUid;
	}

	private Map<String, String> getCollectParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", paramCollect.city);
		params.put("access_token", paramCollect.access_token);
		params.put("areaid", paramCollect.areaid);
		params.put("childcatid", paramCollect.childcatid);
		params.put("catid", paramCollect.catid);
		params.put("tag_id", paramCollect.tag_id);
		params.put("curlng", paramCollect.curlng);
		params.put("curlat", paramCollect.curlat);
		params.put("curpage", paramCollect.curpage + "");
		params.put("perpage", paramCollect.perpage + "");
		params.put("sortway", paramCollect.sortway);
		params.put("is_nearby", paramCollect.is_nearby);
		params.put("other_uid", paramCollect.other_uid);
		return params;
	}

	private void setListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		mAdapter.setOnLikeClickListner(this);
		// Tapping the tab that is already open closes its fragment and sets showItem to -1; any
		// other tab records its index and opens its fragment.
		mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {
			@Override
			public void pinnedBarCallBack(int position) {
				if (mPinnedBar.showItem == position) {
					mPinnedBar.showItem = -1;
					closeFragment();
				} else {
					mPinnedBar.showItem = position;
					switch (position) {
						case 0:
							// If categories are not loaded yet, a progress indicator is shown and
							// the fetch is retried; loadCat hides the indicator on success and on
							// error.
							if (CategoryBean.getInstance() == null) {
								showProgress(" ");
								loadCat();
							}
							changeFragment(new NearByCategoryFragment(null,
									new CmInterface.onBarClick() {
										@Override
										public void refreshByFilter(
												String catId, String catChildId,
												String catName) {
											//改变pinnedBar中的filter文字
											mPinnedBar.setItemText(0, catName);
											// Both category ids are stored before autoRefresh, so
											// the reload starts at page 1 with the new filter.
											paramCollect.catid = catId;
											paramCollect.childcatid = catChildId;
											autoRefresh();
										}
									}));
							break;
						case 1:
							changeFragment(new FilterZoneFragment(new CmInterface.onBarClick() {
								@Override
								public void refreshByFilter(String catId,
								                            String catChildId,
								                            String catName) {
									mPinnedBar.setItemText(1, catName);
									paramCollect.areaid = catId;
									autoRefresh();
								}
							}));
							break;
						case 2:
							changeFragment(new NearBySortFragment(new CmInterface.onBarClick() {
								@Override
								public void refreshByFilter(String catId,
								                            String catChildId,
								                            String catName) {
									paramCollect.sortway = catId;
									mPinnedBar.setItemText(2, catName);
									// distance is a special key
									if (catId.equals("distance")
											&& App.getLocationWatcher().getLocation() == null) {
										CityChange.showGpsDialog(CollectListActivity.this);
									} else {
										autoRefresh();
									}
								}
							}));
							break;
						// The map tab hides the bar and shows ll_list, whose click in onClick
						// restores the list. The map fragment receives the current filters through
						// its arguments.
						case 3:
							mPinnedBar.setVisibility(View.INVISIBLE);
							mPinnedList.setVisibility(View.VISIBLE);
							NearByMapFragment tempMap = new NearByMapFragment();
							Bundle args = new Bundle();
							args.putString("catid", paramCollect.catid);
							args.putString("childcatid", paramCollect.childcatid);
							args.putString("areaid", paramCollect.areaid);
							args.putString("sortway", paramCollect.sortway);
							args.putString("other_id", mUid);
							args.putString("map_from", "collect");
							tempMap.setArguments(args);
							changeFragment(tempMap);
							break;
						default:
							break;
					}
				}
			}
		});
		mPinnedList.setOnClickListener(this);
		mLayoutTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the top layout so it never reaches the
				// views beneath.
				return true;
			}
		});
		
		mPullListView.setOnItemClickListener(this);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullbeforeRefresh(
					PullToRefreshBase<ListView> refreshView, boolean isOver) {
				// Keeps the pinned bar hidden during a pull until the pull passes the threshold,
				// as reported by isOver.
				if(isOver){
					mPinnedBar.setVisibility(View.VISIBLE);
				}else {
					mPinnedBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
			                     int visibleItemCount, int totalItemCount) {

				// 当状态在可加载更多时触发
				if (mAdapter.getState() != 0) {
					return;
				}
				
				// True when the visible window reaches within three rows of the end. Example:
				// total 20, first 10, visible 8 gives 18 > 17, so it loads; first 9 gives 17 > 17,
				// so it does not.
				boolean nearBottom = (totalItemCount != 0)
						&& (firstVisibleItem + visibleItemCount > (totalItemCount - 3))
						? true
						: false;
				boolean listEmpty = mAdapter.getCount() == 0 ? true : false;

				if (nearBottom && !listEmpty) {
					// State 1 is set before the request, so the many onScroll calls that follow
					// return early until a response resets it.
					mAdapter.setState(1);
					onLoadMore();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-fetches on resume only when isDataInvalid has been set, then clears the flag.
		if (isDataInvalid) {
			autoRefresh();
			isDataInvalid = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Replaces whatever occupies test_child_frag, so only one filter or map fragment is shown at a
	 * time.
	 */
	public void changeFragment(Fragment targetFragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.test_child_frag, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_menu) {
			finish();
		}else if (v.getId() == R.id.ll_list) {
			mPullListView.setVisibility(View.VISIBLE);
			mPinnedBar.setVisibility(View.VISIBLE);
			mPinnedList.setVisibility(View.INVISIBLE);
			// Clears the map tab's selection so the bar no longer shows it as active.
			mPinnedBar.clearState(3);
			closeFragment();
		}
	}
	
	private void closeFragment() {
		FragmentManager = getSupportFragmentManager();
		FragmentManager.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.test_child_frag)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
	public static final int REQUEST_FOR_DETAIL = 13;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns a collected flag and a section id; the matching row's like
		// state is updated in the adapter.
		if (requestCode == REQUEST_FOR_DETAIL && resultCode == RESULT_OK) {
			boolean stat = data.getBooleanExtra("collected", false);
			long sid = data.getIntExtra("sid", 0);
			if (mPullListView.getVisibility() == View.VISIBLE) {
				mAdapter.updateLike(sid, stat);
			} else if (mPullListView.getVisibility() == View.VISIBLE) {
				mAdapter.updateLike(sid, stat);
			}
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
	                        View view, int position, long id) {
		// Only view type 0 rows are sections; taps on rows of any other type are ignored.
		int type = ((Adapter) parent.getAdapter())
				.getItemViewType(position);
		switch (type) {
			case 0:
				Section item = (Section) ((Adapter) parent.getAdapter())
						.getItem(position);
				Intent in = new Intent(this, DetailActivity.class);
				in.putExtra("section_id", item.pSectionId);

				// The current collect state is passed only to logged-in users; otherwise the extra
				// is left out.
				if (App.isLogin()) {
					in.putExtra("collect", mAdapter.isCollected(item.pSectionId));
				}
				startActivityForResult(in, REQUEST_FOR_DETAIL);
				break;
			default:
				break;
		}
	}
	
	private SectionBean backup;
	
	/**
	 * One cache file per city, named with App.getCurrentCity(), so switching cities reads a
	 * different history.
	 */
	private File getCacheFile(){
		return new File(
				getCacheDir(),
				String.format("collectSectionbean%s.data",
						App.getCurrentCity()));
	}
	
	private void loadHistory(){
		SectionBean history = (SectionBean) Helper.read(getCacheFile(), SectionBean.class);
		// When the read yields null nothing is appended, and backup keeps that null.
		if(history != null){
			mAdapter.append(history);
		}
		backup = history;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the adapter's preference store when the activity is destroyed.
		WAPreferences.clearPreference(this, "com.galrovia.main.nearby_adapter");
	}

	@Override
	public void onLikeClick(final boolean state, final long sectionId) {
		// Logged-in users have the toggle sent through CollectWatcher, and its callback writes the
		// inverse of the returned state into the adapter; other users get the login popup.
		if (App.isLogin()) {
			CollectWatcher.query(this, sectionId, state, new CmInterface.onLikeStateListener() {
				@Override
				public void onLikeStateChanged(long id, boolean state) {
					mAdapter.updateLike(id, !state);
				}
			});
		} else {
			CmDialog.loginPop(this);
		}
	}
	
	private void loadCat() {
		query(new GsonRequest<CategoryBean>("http://apiv2.service.example/v2/favorite/catarealist"
				, API.getParams(getCatParams())
				, CategoryBean.class
				, new Response.Listener<CategoryBean>() {
			@Override
			public void onResponse(CategoryBean bean) {
				// Hides progress in both listeners because the category tab may have shown it
				// while waiting for this fetch.
				hideProgress();
				if (bean != null && bean.isOk()) {
					CategoryBean.getInstance().init(bean.body);
				}
			}
		}
				, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
			}
		}));
	}
	
	/**
	 * Unlike initCollectParams, this always uses App's stored coordinates and never the live
	 * location fix.
	 */
	private Map<String, String> getCatParams(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", App.getCurrentCity());
		params.put("access_token", "");
		params.put("curlng", App.getCurLng());
		params.put("curlat", App.getCurLat());
		params.put("other_uid", mUid);
		return params;
	}
}
