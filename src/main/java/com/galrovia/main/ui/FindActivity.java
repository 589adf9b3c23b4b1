/*
 * Shows a paged, pull-to-refresh list of sections filtered by category, area and sort order, with
 * the starting filters arriving as JSON in the "find_params" extra. onCreate turns that JSON into
 * paramFind, shows the cached page for the current city and schedules a delayed refresh. The pull
 * listener reloads page 1 and the scroll listener asks for the next page, both through loadData,
 * which posts paramFind to the section list endpoint. The pinned bar swaps filter fragments into
 * one container, and each fragment's callback edits paramFind and then refreshes. The last good
 * response is kept in backup and written to the cache file in onDestroy.
 */
package com.galrovia.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.WAPreferences;
import com.galrovia.main.framework.CmDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FindActivity extends BaseActivity implements View.OnClickListener,
		CmInterface.OnLikeClickListener {
	/**
	 * Request code for DetailActivity; onActivityResult only acts on results that carry it.
	 */
	private static final int REQUEST_FOR_DETAIL = 13;
	private FragmentManager FragmentManager;
	private final Gson mGson = new Gson();
	private HomeNearbyAdapter mAdapter;
	private LinearLayout mPinnedList;
	private PullToRefreshListView mPullListView;
	private PinnedBar mPinnedBar;
	/**
	 * isFirstIn is still true when onCreate checks it, so every create schedules a refresh; both
	 * flags are cleared after each scheduled refresh.
	 */
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	/**
	 * Latest good response or the cached history; it is put back into an empty adapter before a
	 * load and saved to the cache file in onDestroy.
	 */
	private SectionBean backup;

	private SectionBean mBean;
	private Params.Find4ActExtras paramExtra;

	private Params.SectionList paramFind;
	/**
	 * Starting page that initParams copies into paramFind.curpage.
	 */
	private int mRequestPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_act);
		
		// Requests the category list at once so the category filter has data; the response fills
		// the CategoryBean singleton.
		loadCat();
		mBean = new SectionBean();
		mBean.body = new SectionBean.Body();
		mAdapter = new HomeNearbyAdapter(this, mBean.body);
		
		Bundle data = getIntent().getExtras();
		String paramStr = data.getString("find_params");
		// paramExtra holds the initial filter ids and labels; initParams and initData both read
		// it, so it must be parsed first.
		paramExtra = mGson.fromJson(paramStr, Params.Find4ActExtras.class);
		initParams();
	
		// Cached items are appended before initData attaches the adapter, so they show at once
		// while the refresh runs.
		loadHistory();
		initView();
		initData();
		setListener();
		
		if (isFirstIn || isDataInvalid) {

			autoRefresh();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes when isDataInvalid is set and clears it, so one set flag leads to one refresh.
		if (isDataInvalid) {
			autoRefresh();
			
			isDataInvalid = false;
		}
	}

	private void setListener() {

		mAdapter.setOnLikeClickListner(this);
		
		mPinnedList.setOnClickListener(this);
		mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {

			@Override
			public void pinnedBarCallBack(int position) {
				// Tapping the tab that is already open closes its fragment; showItem -1 means no
				// tab is open.
				if (mPinnedBar.showItem == position) {
					mPinnedBar.showItem = -1;
					closeFragment();
				} else {
					mPinnedBar.showItem = position;

					switch (position) {
					case 0:
						// If categories are not loaded yet, shows progress and asks for them
						// again; hideProgress runs in loadCat's callbacks, while the fragment
						// below is swapped in right away.
						if (CategoryBean.getInstance() == null) {
							
							showProgress(" ");
							loadCat();
						}
						changeFragment(new NearByCategoryFragment(null,
								new CmInterface.onBarClick() {
									public void refreshByFilter(String catId,
											String catChildId, String catName) {
										mPinnedBar.setItemText(0, catName);

										// The new ids replace the category filter; autoRefresh
										// then leads to refresh, which resets curpage to 1.
										paramFind.catid = catId;
										paramFind.childcatid = catChildId;
										autoRefresh();
									}

								}));
						break;
					case 1:
						changeFragment(new FilterZoneFragment(
								new CmInterface.onBarClick() {
									public void refreshByFilter(String catId,
											String catChildId, String catName) {
										mPinnedBar.setItemText(1, catName);
										paramFind.areaid = catId;
										autoRefresh();
									}
								}));
						break;
					case 2:
						changeFragment(new NearBySortFragment(
								new CmInterface.onBarClick() {
									public void refreshByFilter(String catId,
											String catChildId, String catName) {
									
										paramFind.sortway = catId;
										mPinnedBar.setItemText(2, catName);

										// Distance sort needs a location; without one the GPS
										// dialog is shown instead of a refresh, but sortway
										// already holds "distance" for the next load.
										if (catId.equals("distance")
												&& App.getLocationWatcher()
														.getLocation() == null) {
											CityChange
													.showGpsDialog(FindActivity.this);
										} else {
											autoRefresh();
										}
									}

								}));
						break;
					case 3:
						// Map tab hides the bar, shows the ll_list view that leads back to the
						// list, and hands the current filters to the map fragment as arguments.
						mPinnedBar.setVisibility(View.INVISIBLE);
						mPinnedList.setVisibility(View.VISIBLE);
						NearByMapFragment tempMap = new NearByMapFragment();
						Bundle args = new Bundle();
						args.putString("catid", paramFind.catid);
						args.putString("childcatid", paramFind.childcatid);
						args.putString("areaid", paramFind.areaid);
						args.putString("sortway", paramFind.sortway);
						tempMap.setArguments(args);
						changeFragment(tempMap);
						break;
					}
				}
			}
		});
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows of view type 0 are opened as sections; a tap on any other row type
				// does nothing.
				int type = parent.getAdapter().getItemViewType(position);
				if (type == 0) {
					Section item = (Section) parent.getAdapter().getItem(
							position);
					Intent in = new Intent(FindActivity.this,
							DetailActivity.class);
					in.putExtra("section_id", item.pSectionId);
					// The collected state is only passed for logged-in users.
					if (App.isLogin()) {
						in.putExtra("collect",
								mAdapter.isCollected(item.pSectionId));
					}
					startActivityForResult(in, REQUEST_FOR_DETAIL);
				}
			
			}

		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 refresh();
				
			}

			@Override
			public void onPullbeforeRefresh(
					PullToRefreshBase<ListView> refreshView, boolean isOver) {
				// While pulling, the bar is shown only when isOver is true and hidden otherwise.
				if (isOver) {
					mPinnedBar.setVisibility(View.VISIBLE);
				} else {
					mPinnedBar.setVisibility(View.INVISIBLE);
				}
			}
		});
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// load the next page when the list nears its end
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// More is loaded only in adapter state 0; loading sets 1 and the last page sets 3,
				// so one page request runs at a time and none follow the last page. For example,
				// 40 items with the first visible at 30 and 8 visible gives 40 - 30 - 8 = 2, which
				// is below 3, so the next page is requested.
				if (mAdapter.getState() == 0
						&& totalItemCount != 0) {
					boolean closeToEnd = totalItemCount - firstVisibleItem
							- visibleItemCount < 3;
					boolean isEmpty = mAdapter.getCount() == 0;
					if (closeToEnd && !isEmpty) {
						mAdapter.setState(1);
						onLoadMore();
					}
				}
			
			}
		});

	}

	private void initData() {
	
		mPinnedBar.setItemText(0, paramExtra.catName);
		mPinnedBar.setItemText(1, paramExtra.areaName);
		mPinnedBar.setItemText(2, paramExtra.sortName);
		mPullListView.setAdapter(mAdapter);

	}

	private void initView() {
		mPinnedList = (LinearLayout) findViewById(R.id.ll_list);
		mPullListView = (PullToRefreshListView) findViewById(R.id.list);
		mPinnedBar = (PinnedBar) findViewById(R.id.pinnedbar);
		mPinnedBar.updateLayout();
	}

	/**
	 * Waits 500 ms, then puts the list into its refreshing state; the refresh listener then runs
	 * refresh, so every filter change reloads page 1 through this path.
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
		paramFind.curpage = 1;
		loadData(false);

	}

	/**
	 * The page goes up before the request; loadData's error handler takes it back down so the same
	 * page is asked for again on the next scroll.
	 */
	public void onLoadMore() {
		paramFind.curpage += 1;
		loadData(true);

	}

	private void loadData(final boolean isNext) {
		// With an empty adapter, the last good data is restored so the list is not blank while the
		// request runs.
		if (mAdapter.getCount() == 0 && backup != null) {
			
			mAdapter.append(backup);
		}
		query(new GsonRequest<SectionBean>("http://api.citypicks.example/v2/section/list", API
				.getParams(getNearbyParams()), SectionBean.class,
				new Response.Listener<SectionBean>() {

					@Override
					public void onResponse(SectionBean bean) {
						mPullListView.onRefreshComplete();
						mAdapter.setState(0);
						// A first-page load clears the list before appending, while a next page is
						// added to the end; only successful responses replace backup.
						if (bean != null && bean.isOk()) {
							if (isNext) {
								mAdapter.append(bean);
							} else {
								mAdapter.clear();
								mAdapter.append(bean);
							}
							backup = bean;
						}
						// With no next page the adapter goes to state 3, which stops onScroll from
						// asking for more.
						if (bean != null && bean.body != null && !bean.body.isHasNext()) {
							mAdapter.setState(3);
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mPullListView.onRefreshComplete();
						if (isNext) {
							// Undoes onLoadMore's increment, for example page 3 back to 2.
							paramFind.curpage -= 1;
						}
						mAdapter.setState(0);
					}
				}));

	}

	private void initParams() {
		paramFind = new Params.SectionList();
		paramFind.city = App.getCurrentCity();
		paramFind.user_id = App.getConfig().getUID();
		paramFind.areaid = paramExtra.areaid;
		paramFind.childcatid = paramExtra.childcatid;
		paramFind.catid = paramExtra.catid;
		paramFind.tag_id = "";
		// Uses the current location when there is one, else the app's coordinates; coordinates
		// are sent as plain strings, for example 31.2 becomes "31.2".
		if (App.getLocationWatcher().getLocation() != null) {
			paramFind.curlat = App.getLocationWatcher().getLocation().getLatitude()
					+ "";
			paramFind.curlng = App.getLocationWatcher().getLocation()
					.getLongitude()
					+ "";
		} else {
			paramFind.curlat = App.getCurLat();
			paramFind.curlng = App.getCurLng();
		}
		paramFind.curpage = mRequestPage;
		// Each request asks for 20 items per page.
		paramFind.perpage = 20;
		paramFind.sortway = paramExtra.sortway;
		paramFind.is_nearby = "0";
	}

	/**
	 * Every field goes out as a string; numbers are turned into text, for example curpage 2
	 * becomes "2".
	 */
	private Map<String, String> getNearbyParams() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("city", paramFind.city);
		// A user id of 0 is sent as an empty string; any other id goes as its digits, for example
		// 1052 becomes "1052".
		mParams.put("user_id", paramFind.user_id == 0 ? ""
				: (paramFind.user_id + ""));
		mParams.put("areaid", paramFind.areaid);
		mParams.put("childcatid", paramFind.childcatid);
		mParams.put("catid", paramFind.catid);
		mParams.put("tag_id", paramFind.tag_id);
		mParams.put("curlng", paramFind.curlng);
		mParams.put("curlat", paramFind.curlat);
		mParams.put("curpage", paramFind.curpage + "");
		mParams.put("perpage", paramFind.perpage + "");
		mParams.put("sortway", paramFind.sortway);
		mParams.put("is_nearby", paramFind.is_nearby);
		return mParams;
	}

	/**
	 * Replaces whatever sits in test_child_frag, so only one filter fragment is shown at a time.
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
		} else if (v.getId() == R.id.ll_list) {
			
			// Leaving the map view brings the list and bar back, hides ll_list, clears the bar's
			// map tab state and closes the map fragment.
			mPullListView.setVisibility(View.VISIBLE);

			mPinnedBar.setVisibility(View.VISIBLE);
			mPinnedList.setVisibility(View.INVISIBLE);
			mPinnedBar.clearState(3);
			closeFragment();

		}

	}

	/**
	 * Removes the fragment currently held in test_child_frag.
	 */
	private void closeFragment() {
		FragmentManager = getSupportFragmentManager();
		FragmentManager
				.beginTransaction()
				.remove(getSupportFragmentManager().findFragmentById(
						R.id.test_child_frag))
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();

	}

	@Override
	public void onLikeClick(boolean state, final long sectionId) {
		// Users who are not logged in get the login popup and no collect request is made.
		if (App.isLogin()) {
			CollectWatcher.query(this, sectionId, state,
					new CmInterface.onLikeStateListener() {

						@Override
						public void onLikeStateChanged(long id, boolean state) {
							mAdapter.updateLike(id, !state);

						}
					});
		} else {
			CmDialog.loginPop(this);
		}

	}

	/**
	 * One cache file per city, for example city "sh" gives findSectionbeansh.data in the cache
	 * directory.
	 */
	private File getCacheFile() {
		return new File(getCacheDir(), String.format("findSectionbean%s.data",
				App.getCurrentCity()));
	}

	private void loadHistory() {
		SectionBean history = (SectionBean) Helper.read(getCacheFile(),
				SectionBean.class);
		if (history != null) {
			mAdapter.append(history);
		}
		// backup is set even when no history exists, so it starts as null in that case.
		backup = history;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WAPreferences.clearPreference(this, "com.galrovia.main.nearby_adapter");
		saveState();
	}

	private void saveState() {
		// Writes only when there is data; a session with no good response leaves the earlier cache
		// file as it was.
		if (backup != null) {
			Helper.write(getCacheFile(), backup);
		}
	}

	/**
	 * Category requests use the app's stored coordinates, not the live location used by
	 * initParams.
	 */
	private Map<String, String> getCatParams() {
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("city", App.getCurrentCity());
		mParams.put("user_id", App.getConfig().getUID() == 0 ? ""
				: (App.getConfig().getUID() + ""));
		mParams.put("curlng", App.getCurLng());
		mParams.put("curlat", App.getCurLat());
		mParams.put("is_nearby", "0");
		return mParams;
	}

	private void loadCat() {
		query(new GsonRequest<CategoryBean>("http://api.citypicks.example/v2/category/list", API
				.getParams(getCatParams()), CategoryBean.class,
				new Response.Listener<CategoryBean>() {

					@Override
					public void onResponse(CategoryBean bean) {
						
						hideProgress();
						if (bean != null && bean.isOk()) {
							
							CategoryBean.getInstance().init(bean.body);
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
					}
				}));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results from DetailActivity are handled; "sid" is read as an int with
		// default 0, and the collect state is applied only while the list is visible.
		if (requestCode == REQUEST_FOR_DETAIL
				&& resultCode == Activity.RESULT_OK) {
			boolean stat = data.getBooleanExtra("collected", false);
			long sid = data.getIntExtra("sid", 0);
			if (mPullListView.getVisibility() == View.VISIBLE) {
				mAdapter.updateLike(sid, stat);
			} else if (mPullListView.getVisibility() == View.VISIBLE) {
				mAdapter.updateLike(sid, stat);
			} 
		}
	}
}
