/*
 * Shows the user's favorited sections in a pull-to-refresh list, one page per request, with a
 * pinned filter bar for category, zone, sort and map. Filter choices write into the shared
 * paramCollect object, and autoRefresh then reloads page 1 with those values. Scrolling near the
 * end loads the next page, gated by an adapter state value. The latest response is kept in backup.
 * It is written to a per-city cache file in onDestroy and read back in onCreate, so the list has
 * content before the network answers. Category data for the filter bar is loaded into the
 * CategoryBean singleton through loadCat.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.adapter.HomeNearbyAdapter;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CityChange;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.drivers.CollectWatcher;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.SectionBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.MainActivity;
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

public class CollectFragment extends BaseFragment implements View.OnClickListener,
		CmInterface.OnLikeClickListener, AdapterView.OnItemClickListener,
		CmInterface.onCheckNewMessageListener {

	private static final int REQUESTCODE_CATEGORY = 0;
	/**
	 * Request code for DetailActivity; onActivityResult uses it to pick up a changed favorite
	 * state.
	 */
	public static final int REQUEST_FOR_DETAIL = 0xd;

	private View mParentView;
	private ResideMenu mResideMenu;

	private MainActivity mAct;

	private PullToRefreshListView mPullListView;
	private HomeNearbyAdapter mAdapter;
	private SectionBean mBean;

	private RelativeLayout mLayoutTop;
	private LinearLayout mPinnedList, mNoCollect;
	private PinnedBar mPinnedBar;
	/**
	 * Last successful response: it refills an empty list while a request runs, and it is what
	 * saveState writes to the cache file.
	 */
	private SectionBean backup;

	private Params.FavoriteList paramCollect;
	private TextView mTitle;

	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	/**
	 * Initial page copied into paramCollect.curpage; refresh and onLoadMore then change curpage
	 * directly.
	 */
	private int mRequestPage = 1;

	private ImageView mReadDot;
	private FragmentManager FragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: paramCollect must exist before any loadData, and the adapter must exist
		// before loadHistory appends cached rows to it.
		this.loadCat();
		this.initCollectParams();
		mBean = new SectionBean();
		mBean.body = new SectionBean.Body();
		mAdapter = new HomeNearbyAdapter(getActivity(), mBean.body);

		loadHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registers for unread-message changes; onDestroy unregisters it.
		App.registMessageListener(this);
		mParentView = inflater.inflate(R.layout.collect_frag, container, false);
		this.initView();
		this.updateTop();
		this.initData();
		this.setListener();

		// The automatic refresh runs only the first time a view is created for this instance, not
		// each time the view is recreated.
		if (isFirstIn || isDataInvalid) {
			autoRefresh();
			isFirstIn = false;
			isDataInvalid = false;
		}
		return mParentView;
	}

	private void initData() {
		mPullListView.setAdapter(mAdapter);
	}

	private void initView() {
		mAct = (MainActivity) getActivity();
		mResideMenu = mAct.getResideMenu();
		mNoCollect = (LinearLayout) mParentView
				.findViewById(R.id.ll_no_collect);
		mLayoutTop = (RelativeLayout) mParentView
				.findViewById(R.id.layout_top);
		mPinnedList = (LinearLayout) mParentView.findViewById(R.id.ll_list);

		mPullListView = (PullToRefreshListView) mParentView
				.findViewById(R.id.list);

		mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(
				this);
		mPinnedBar = (PinnedBar) mParentView.findViewById(R.id.pinnedbar);
		mPinnedBar.updateLayout();
	}

	private void updateTop() {
		mTitle = (TextView) mParentView.findViewById(R.id.tv_middle_title);
		mTitle.setText(getResources().getString(R.string.un_collect));
		mReadDot = (ImageView) mParentView.findViewById(R.id.iv_item_redicon);
		// The red dot is only turned on here; onMessageStateChanged can hide it again.
		if (App.getIsHasUnreadMessage()) {
			mReadDot.setVisibility(View.VISIBLE);
		}
	}

	public void autoRefresh() {
		// Delayed by 500 ms, then the list enters its refreshing state, which in this
		// pull-to-refresh library calls the OnRefreshListener, so refresh() runs.
		mPullListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullListView.setRefreshing(true);
			}
		}, 500);
	}

	private void refresh() {
		// A refresh always restarts at page 1, whatever page was reached by scrolling.
		paramCollect.curpage = 1;
		loadData(false);
	}

	public void onLoadMore() {
		// The page is incremented before the request; the error listener decrements it again, so a
		// failed page is retried on the next scroll.
		paramCollect.curpage++;
		loadData(true);
	}

	private void loadData(final boolean isNext) {
		// Keeps the previous result visible when the list was emptied, for example after a refresh
		// cleared it.
		if (mAdapter.getCount() == 0 && backup != null) {
			mAdapter.append(backup);
		}

		GsonRequest<SectionBean> request = new GsonRequest<SectionBean>(
				"http://api.cityapp.example/v2/favorite/list", API
						.getParams(this.getCollectParams()), SectionBean.class,
				new Response.Listener<SectionBean>() {
					@Override
					public void onResponse(SectionBean bean) {

						mPullListView.onRefreshComplete();
						// State 0 is the only state in which onScroll may start another page load,
						// so both listeners reset it here.
						mAdapter.setState(0);

						if (bean != null && bean.isOk()) {
							if (isNext) {
								mAdapter.append(bean);
							} else {
								// A first-page load replaces the rows; a next-page load appends to
								// them.
								mAdapter.clear();
								mAdapter.append(bean);
							}
							// After a next-page load, backup holds only that last page, and that
							// is what is cached.
							backup = bean;
							// With zero favorites, the empty-state view is shown and the title
							// keeps its earlier text.
							if (bean.body.pSectionCount == 0) {
								mNoCollect.setVisibility(View.VISIBLE);
							} else {
								mNoCollect.setVisibility(View.GONE);
								// The title shows a fixed prefix followed by the total number of
								// favorited sections.
								mTitle.setText("收藏 " + bean.body.pSectionCount);
							}
						}

						if (bean != null && bean.body != null) {
							// When no further page exists, state 3 is set, which keeps onScroll
							// from loading more until a later response resets it to 0.
							if (!bean.body.isHasNext()) {
								mAdapter.setState(3);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPullListView.onRefreshComplete();
						mAdapter.setState(0);
						if (isNext) {
							paramCollect.curpage--;
						}
					}
				});
		query(request);
	}

	private void initCollectParams() {
		paramCollect = new Params.FavoriteList();
		paramCollect.city = App.getCurrentCity();
		paramCollect.access_token = App.getConfig().getUserToken();
		paramCollect.areaid = "";
		paramCollect.childcatid = "";
		paramCollect.catid = "";
		paramCollect.tag_id = "";
		// Without a known location, latitude and longitude are sent as empty strings.
		paramCollect.curlat = App.getLocationWatcher().getLocation() == null ? ""
				: App.getLocationWatcher().getLocation().getLatitude() + "";
		paramCollect.curlng = App.getLocationWatcher().getLocation() == null ? ""
				: App.getLocationWatcher().getLocation().getLongitude() + "";
		paramCollect.curpage = mRequestPage;
		paramCollect.perpage = CmConstant.PERPAGE;
		paramCollect.sortway = "";
		paramCollect.is_nearby = "0";
		paramCollect.other_uid = "";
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
		// Numeric fields are sent as strings; for example, page 2 is sent as "2".
		params.put("curpage", paramCollect.curpage + "");
		params.put("perpage", paramCollect.perpage + "");
		params.put("sortway", paramCollect.sortway);
		params.put("is_nearby", paramCollect.is_nearby);
		return params;
	}

	private void setListener() {
		mAdapter.setOnLikeClickListner(this);
		mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {
			@Override
			public void pinnedBarCallBack(int position) {
				// Tapping the tab that is already open closes its panel and clears the selection
				// (-1).
				if (mPinnedBar.showItem == position) {
					mPinnedBar.showItem = -1;
					closeFragment();
				} else {
					mPinnedBar.showItem = position;
					switch (position) {
					case 0:
						MobclickAgent.onEvent(getActivity(),
								"myCollect_barCatClick");
						// If category data is not loaded yet, a progress dialog is shown while
						// loadCat fetches it; the panel opens right away.
						if (CategoryBean.getInstance() == null) {
							showProgress(" ");
							loadCat();
						}
						changeFragment(new NearByCategoryFragment(null,
								new CmInterface.onBarClick() {
									@Override
									public void refreshByFilter(String ID1,
											String ID2, String myName) {
										mPinnedBar.setItemText(0, myName);
										// The category choice updates the filters; the next
										// refresh sends them.
										paramCollect.catid = ID1;
										paramCollect.childcatid = ID2;
										autoRefresh();
									}
								}));
						break;
					case 1:
						MobclickAgent.onEvent(getActivity(),
								"myCollect_barZoneClick");
						changeFragment(new FilterZoneFragment(
								new CmInterface.onBarClick() {
									@Override
									public void refreshByFilter(String ID1,
											String ID2, String myName) {
										mPinnedBar.setItemText(1, myName);
										paramCollect.areaid = ID1;
										autoRefresh();

									}
								}));
						break;
					case 2:
						MobclickAgent.onEvent(getActivity(),
								"myCollect_barSortClick");
						changeFragment(new NearBySortFragment(
								new CmInterface.onBarClick() {
									@Override
									public void refreshByFilter(String ID1,
											String ID2, String myName) {
										paramCollect.sortway = ID1;
										mPinnedBar.setItemText(2, myName);
										// Sorting by distance needs a location: with none, a GPS
										// dialog is shown and no refresh is started.
										if (ID1.equals("distance")
												&& App.getLocationWatcher()
														.getLocation() == null) {
											CityChange
													.showGpsDialog(getActivity());
										} else {
											autoRefresh();
										}
									}
								}));
						break;
					case 3:
						MobclickAgent.onEvent(getActivity(),
								"myCollect_barMapClick");
						// The map replaces the bar with mPinnedList; tapping that view (ll_list in
						// onClick) restores the list and the bar.
						mPinnedBar.setVisibility(View.INVISIBLE);
						mPinnedList.setVisibility(View.VISIBLE);
						NearByMapFragment tempMap = new NearByMapFragment();
						Bundle args = new Bundle();
						// The map fragment receives the current filters, so it shows the same
						// subset as the list.
						args.putString("catid", paramCollect.catid);
						args.putString("childcatid", paramCollect.childcatid);
						args.putString("areaid", paramCollect.areaid);
						args.putString("sortway", paramCollect.sortway);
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
		// Consumes every touch on the top layout, so touches do not reach the views beneath it.
		mLayoutTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mPullListView.setOnItemClickListener(this);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullbeforeRefresh(
							PullToRefreshBase<ListView> refreshView,
							boolean isOver) {
						// The pinned bar is visible only when isOver is true during a pull.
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

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only in state 0 with a non-empty list. For example, 20 items, first
				// visible 10 and 8 visible give 20 - 10 - 8 = 2, which is under 3, so state
				// becomes 1 and the next page is requested.
				if (mAdapter.getState() == 0
						&& totalItemCount != 0) {
					boolean arrivedEnd = totalItemCount - firstVisibleItem
							- visibleItemCount < 3;
					boolean isListEmpty = mAdapter.getCount() == 0;
					if (arrivedEnd && !isListEmpty) {
						mAdapter.setState(1);
						onLoadMore();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isDataInvalid) {
			autoRefresh();
			isDataInvalid = false;
		}
	}

	public void changeFragment(Fragment targetFragment) {
		// Clears the reside menu's ignored-view list before a filter panel is shown.
		mResideMenu.clearIgnoredViewList();
		// Only one child panel exists at a time: each call replaces whatever is in
		// test_child_frag.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.test_child_frag, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_rec_btn) {
			mAct.getSupportFragmentManager().beginTransaction().hide(this)
					.commit();
			mAct.changeFragment(new IndexFragment());
		} else if (R.id.title_bar_left_menu == v.getId()) {
			mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		} else if (v.getId() == R.id.ll_list) {
			mPullListView.setVisibility(View.VISIBLE);
			mPinnedBar.setVisibility(View.VISIBLE);
			mPinnedList.setVisibility(View.INVISIBLE);
			// Resets the map tab (index 3) on the bar and removes the map child.
			mPinnedBar.clearState(3);
			closeFragment();
		}
	}

	private void closeFragment() {
		getChildFragmentManager()
				.beginTransaction()
				.remove(getChildFragmentManager().findFragmentById(
						R.id.test_child_frag))
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FOR_DETAIL: {
			if (resultCode == Activity.RESULT_OK) {
				// DetailActivity returns the section id and its new favorite state, which are
				// applied to the matching adapter row.
				boolean stat = data.getBooleanExtra("collected", false);
				long sid = data.getIntExtra("sid", 0);
				if (mPullListView.getVisibility() == View.VISIBLE) {
					mAdapter.updateLike(sid, stat);
				} else if (mPullListView.getVisibility() == View.VISIBLE) {
					mAdapter.updateLike(sid, stat);
				}

			}
		}
			break;
		}
	}

	@Override
	public void onLikeClick(boolean state, long sectionId) {
		// Logged-out users get a login prompt instead of a request.
		if (App.isLogin()) {
			CollectWatcher.query(getActivity(), sectionId, state,
					new CmInterface.onLikeStateListener() {
						@Override
						public void onLikeStateChanged(long sectionId,
								boolean state) {
							// The adapter is given the negation of the state the callback reports.
							mAdapter.updateLike(sectionId, !state);
						}
					});
		} else {
			CmDialog.loginPop(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int type = parent.getAdapter().getItemViewType(position);
		// Only rows of view type 0 are sections; other row types ignore clicks.
		if (type == 0) {
			MobclickAgent.onEvent(getActivity(), "myCollect_sectionClickBtn");
			Section item = (Section) parent.getAdapter().getItem(position);
			Intent in = new Intent(getActivity(), DetailActivity.class);
			in.putExtra("section_id", item.pSectionId);
			// The current favorite flag is sent only for logged-in users.
			if (App.isLogin()) {
				in.putExtra("collect", mAdapter.isCollected(item.pSectionId));
			}
			startActivityForResult(in, REQUEST_FOR_DETAIL);

		}
	}

	private File getCacheFile() {
		final String fname = "collectSectionbean%s.data";
		// One cache file per city; for example, city "12" uses collectSectionbean12.data in the
		// app cache directory.
		return new File(getActivity().getCacheDir(), String.format(fname,
				App.getCurrentCity()));
	}

	private void loadHistory() {
		// Load history data for display before request from network.
		SectionBean history = (SectionBean) Helper.read(getCacheFile(),
				SectionBean.class);
		if (history != null) {
			mAdapter.append(history);
		}
		// backup is set even when nothing was cached, so it can be null until the first successful
		// response.
		backup = history;
	}

	private void saveState() {
		if (backup != null) {
			Helper.write(getCacheFile(), backup);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the preference file that FilterZoneFragment writes the selected zone into, so
		// that selection does not outlive this screen.
		WAPreferences.clearPreference(getActivity(),
				"com.galrovia.main.nearby_adapter");
		// Saves the last response so that loadHistory can show it the next time this screen is
		// created.
		saveState();
		App.unregistMessageListener(this);
	}

	private Map<String, String> getCatParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Uses current app values rather than paramCollect, so category data does not depend on
		// the active filters.
		params.put("city", App.getCurrentCity());
		params.put("access_token", App.getConfig().getUserToken());
		params.put("curlng", App.getCurLng());
		params.put("curlat", App.getCurLat());
		params.put("other_uid", "");
		return params;
	}

	private void loadCat() {
		GsonRequest<CategoryBean> request = new GsonRequest<CategoryBean>(
				"http://api.cityapp.example/v2/favorite/catarealist", API.getParams(this
						.getCatParams()), CategoryBean.class,
				new Response.Listener<CategoryBean>() {
					@Override
					public void onResponse(CategoryBean bean) {
						hideProgress();
						if (bean != null && bean.isOk()) {
							// Fills the shared CategoryBean singleton that the category and zone
							// panels read from.
							CategoryBean.getInstance().init(bean.body);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgress();
					}
				});
		this.query(request);
	}

	@Override
	public void onMessageStateChanged(int isVisible) {
		// The value is passed straight to setVisibility, so callers send a View visibility
		// constant.
		mReadDot.setVisibility(isVisible);
	}

}
