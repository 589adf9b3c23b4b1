/*
 * Drives a home screen with two pull-to-refresh lists. One is a paged recommendation list loaded
 * from the index endpoint. The other is a paged nearby list loaded from the section list endpoint,
 * with a category list fetched for its filters. Pull-to-refresh resets the page to 1 and replaces
 * the adapter contents, while scrolling near the end bumps the page and appends; each adapter's
 * state value gates these loads. The nearby bar swaps category, sort and map child fragments into
 * one shared container, and their callbacks write into the shared nearby parameters before
 * triggering a refresh. The latest recommendation page is cached to a per-city file on destroy and
 * read back in onCreate.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.ResideMenu.ResideMenu;
import com.galrovia.main.adapter.HomeNearbyAdapter;
import com.galrovia.main.adapter.HomeRecAdapter;
import com.galrovia.main.utils.API;
import com.galrovia.main.drivers.CityChange;
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.drivers.CollectWatcher;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.SectionBean;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.pojo.TagBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.ui.LabelActivity;
import com.galrovia.main.ui.MainActivity;
import com.galrovia.main.ui.SearchActivity;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.framework.LocationWatcher;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.WAPreferences;
import com.galrovia.main.framework.CmDialog;
import com.handmark.pulltorefresh.library.PinnedPullToRefreshListView;
import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click, like, refresh and item-click listener, so most views wired in setListener
 * route back into the methods below.
 */
public class HomeRecomendFragment extends BaseFragment implements
		View.OnClickListener, CmInterface.OnLikeClickListener,
		PullToRefreshBase.OnRefreshListener<PinnedSectionListView>, AdapterView.OnItemClickListener {

	private PinnedPullToRefreshListView mRecPullListView;
	private TextView mNearbyLabel;
	private TextView mRecLabel;
	private PullToRefreshListView mNearbyPullListView;
	private RelativeLayout mLayoutTop;

	private ResideMenu resideMenu;
	private HomeRecAdapter mRecAdapter;
	private HomeNearbyAdapter mNearByAdapter;

	/**
	 * Request code for DetailActivity; onActivityResult applies a returned collect state only when
	 * this code and RESULT_OK both match.
	 */
	public static final int REQUEST_FOR_DETAIL = 13;
	/**
	 * True until the first onCreateView, which starts the first recommendation refresh and then
	 * clears it, so a recreated view alone does not refetch.
	 */
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	/**
	 * One-based page of the recommendation list; copied into paramNearby.curpage once in
	 * initNearbyParams, after which the two pages move separately.
	 */
	private int mRequestPage = 1;
	private View mParentView;
	private MainActivity mAct;
	/**
	 * Set while the map child fragment is shown, so a later nearby-button press first restores the
	 * list layout through clearMapFrag.
	 */
	private boolean isMap4NearbyBtn = false;
	private TextView mPinnedCategory;
	private TextView mPinnedSort;
	private TextView mPinnedMap;
	private LinearLayout mPinnedList;
	private LinearLayout mPinedbar;
	/**
	 * Coordinates sent by getNearbyParams and getCatParams; they stay empty strings until a
	 * location is available in onResume or refreshNearbyList.
	 */
	private String nearByLng = "";
	private String nearBylat = "";
	private FragmentManager FragmentManager;
	private NearByCategoryFragment nbFrag;
	/**
	 * Latest successful recommendation page; written to the cache file on destroy and re-appended
	 * when the adapter is empty before a load.
	 */
	private TagBean backup;
	/**
	 * Holds the nearby body handed to the category fragment; replaced by the body of each
	 * successful nearby response.
	 */
	private SectionBean mBean;
	/**
	 * Filters and page for the nearby request, changed by the category, sort and map bar handlers
	 * and by paging.
	 */
	private Params.SectionList paramNearby;
	private FrameLayout mNoGps;
	private LocationWatcher mWatcher;
	/**
	 * Makes the extra page request after a last-page response happen only once per fragment
	 * instance.
	 */
	private boolean isFindNoPage = false;
	private TextView mSeperator1;
	private TextView mSeperator2;
	private String mTestDay = "";

	public Handler h = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only message 68 is handled; the nearby button posts it at once, or 5000 ms later
			// when the real city was still unknown, giving the delayed city lookup time to run.
			switch (msg.what) {
			case 68:
				hideProgress();
				// Nearby results are shown only when the located city matches the selected city;
				// with a location the nearby list replaces the recommendation list and a refresh
				// starts, otherwise the no-GPS frame is shown.
				if (App.realCity.equals(App.getCurrentCity())) {
					mRecLabel
							.setBackgroundResource(R.drawable.home_rec_label_normal);
					mNearbyLabel
							.setBackgroundResource(R.drawable.home_nearby_label_selected);

					if (mWatcher.getLocation() != null) {
						mPinedbar.setVisibility(View.VISIBLE);
						mNearbyPullListView.setVisibility(View.VISIBLE);
						mRecPullListView.setVisibility(View.GONE);
						mNoGps.setVisibility(View.GONE);
						// do request;
						autoRefreshNearby();
					} else {
						// show No gps frame layout;
						mRecPullListView.setVisibility(View.GONE);
						mNoGps.setVisibility(View.VISIBLE);
					}
				} else {
					// An empty real city means no city was resolved, so the no-GPS frame is shown;
					// any other mismatch offers a city switch instead.
					if (App.realCity.equals("")) {
						mRecLabel
								.setBackgroundResource(R.drawable.home_rec_label_normal);
						mNearbyLabel
								.setBackgroundResource(R.drawable.home_nearby_label_selected);
						mRecPullListView.setVisibility(View.GONE);
						mNoGps.setVisibility(View.VISIBLE);
					} else {
						CityChange.showChangeCity4Nearby(getActivity());
					}
				}
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// here.
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adapters are built before any view exists, so the cached history loaded below can be
		// appended straight into the recommendation adapter.
		mRecAdapter = new HomeRecAdapter(getActivity());
		mBean = new SectionBean();
		mBean.body = new SectionBean.Body();
		mNearByAdapter = new HomeNearbyAdapter(getActivity(), mBean.body);
		mRecAdapter.setOnLikeClickListner(this);
		mNearByAdapter.setOnLikeClickListner(this);
		// The host must be MainActivity for this cast; the reside menu taken from it serves the
		// menu button and the ignored-view handling.
		mAct = (MainActivity) getActivity();
		resideMenu = mAct.getResideMenu();

		mTestDay = Helper.format4Passdate();
		// Both calls read the current city at creation time: initNearbyParams for the request,
		// loadHistory for the cache file name.
		initNearbyParams();
		loadHistory();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be found before listeners are set and the nearby adapter attached; the
		// recommendation refresh then runs on first creation or after the data was flagged
		// invalid.
		mParentView = inflater.inflate(R.layout.home_rec_frag, container, false);
		initView();
		setListener();
		initData();
		if (isFirstIn || isDataInvalid) {
			autoRefreshRec();
			isFirstIn = false;
			isDataInvalid = false;
		}
		return mParentView;
	}

	private void initView() {
		mLayoutTop = (RelativeLayout) mParentView
				.findViewById(R.id.layout_top);
		mNearbyLabel = (TextView) mParentView
				.findViewById(R.id.home_nearby_btn);
		mRecPullListView = (PinnedPullToRefreshListView) mParentView
				.findViewById(R.id.prlv_rec_list);
		mRecPullListView.setAdapter(mRecAdapter);

		mPinedbar = (LinearLayout) mParentView.findViewById(R.id.ll_pinedbar);
		mPinnedCategory = (TextView) mParentView.findViewById(R.id.tv_category);
		mPinnedSort = (TextView) mParentView.findViewById(R.id.tv_sort);
		mPinnedMap = (TextView) mParentView.findViewById(R.id.tv_map);
		mPinnedList = (LinearLayout) mParentView.findViewById(R.id.ll_list);
		mRecLabel = (TextView) mParentView.findViewById(R.id.home_rec_btn);
		mNearbyPullListView = (PullToRefreshListView) mParentView
				.findViewById(R.id.rlv_nearby_list);

		mParentView.findViewById(R.id.title_bar_left_menu).setOnClickListener(
				this);

		mParentView.findViewById(R.id.title_bar_right_menu).setOnClickListener(
				this);
		mNoGps = (FrameLayout) mParentView.findViewById(R.id.fl_no_gps);
		mSeperator1 = (TextView) mParentView.findViewById(R.id.tv_seperator1);
		mSeperator2 = (TextView) mParentView.findViewById(R.id.tv_seperator2);
	}

	private void setListener() {
		mRecLabel.setOnClickListener(this);
		mNearbyLabel.setOnClickListener(this);
		mRecPullListView.setOnRefreshListener(this);
		mRecPullListView.setOnItemClickListener(this);

		mPinnedCategory.setOnClickListener(this);
		mPinnedSort.setOnClickListener(this);
		mPinnedMap.setOnClickListener(this);
		mPinnedList.setOnClickListener(this);
		mRecPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// State 0 means idle: the adapter is set to 1 while a load runs and to 3 after a
				// last page, so neither triggers another load. Near the end means fewer than three
				// rows below the visible ones; with 20 items, first visible 15 and 3 visible, 20 -
				// 15 - 3 = 2, so the next page is requested.
				if (mRecAdapter.getState() == 0 && totalItemCount != 0) {
					boolean closeToEnd = totalItemCount - firstVisibleItem
							- visibleItemCount < 3;
					boolean isEmpty = mRecAdapter.getCount() == 0;
					if (closeToEnd && !isEmpty) {
						mRecAdapter.setState(1);
						onLoadRecMore();
					}
				}
			}
		});
		// Returning true marks every touch on the top bar as handled so it is not passed on to
		// parent views.
		mLayoutTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Pulling the nearby list restarts it at page 1 with fresh coordinates.
		mNearbyPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshNearbyList();
					}
				});

		mNearbyPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list rule as the recommendation list, paging the nearby request
				// through paramNearby.curpage.
				if (mNearByAdapter.getState() == 0 && totalItemCount != 0) {
					boolean closeToEnd = totalItemCount - firstVisibleItem
							- visibleItemCount < 3;
					boolean isEmpty = mNearByAdapter.getCount() == 0;
					if (closeToEnd && !isEmpty) {
						mNearByAdapter
								.setState(1);
						onLoadNearbyMore();
					}
				}

			}
		});

		mNearbyPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In the nearby adapter view type 0 is a section row and other types are ignored;
				// the collect flag is sent only for a logged-in user, and the result comes back
				// through onActivityResult.
				int type = parent.getAdapter().getItemViewType(position);
				if (type == 0) {
					MobclickAgent.onEvent(getActivity(),
							"nearby_sectionClick");
					Section item = (Section) parent
							.getAdapter().getItem(position);
					Intent in = new Intent(getActivity(), DetailActivity.class);
					in.putExtra("section_id", item.pSectionId);
					if (App.isLogin()) {
						in.putExtra("collect",
								mNearByAdapter.isCollected(item.pSectionId));
					}
					startActivityForResult(in, REQUEST_FOR_DETAIL);
				}
			}
		});
	}

	private void initData() {
		// The nearby list starts hidden; the nearby button handler decides when it becomes
		// visible.
		mNearbyPullListView.setVisibility(View.GONE);
		mNearbyPullListView.setAdapter(mNearByAdapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Coordinates are refreshed on each resume so the category request below and later nearby
		// requests use the latest location; with no location the previous values remain.
		if (App.getLocationWatcher().getLocation() != null) {
			nearByLng = App.getLocationWatcher().getLocation().getLongitude() + "";
			nearBylat = App.getLocationWatcher().getLocation().getLatitude() + "";
		}
		loadCat();
		// The flag is cleared after scheduling the refresh so a later resume does not refetch
		// again.
		if (isDataInvalid) {
			autoRefreshRec();
			isDataInvalid = false;
		}
	}
	
	private void saveState() {
		// Nothing is written until at least one page was loaded or read from the cache.
		if (backup != null) {
			Helper.write(getCacheFile(), backup);
		}
	}

	public void autoRefreshRec() {
		// The 500 ms delay lets the list lay out before setRefreshing(true) shows the header; the
		// pull-to-refresh library then calls the registered onRefresh, which runs refreshRec.
		mRecPullListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mRecPullListView.setRefreshing(true);
			}
		}, 500);
	}

	/***
	 * Recommend Fragment
	 */

	private void loadRecData(final boolean isNext) {
		// An empty adapter with a backup gets the cached page back first, so the list is not blank
		// while the request runs.
		if (mRecAdapter.getCount() == 0 && backup != null) {
			mRecAdapter.append(backup);
		}
		query(new GsonRequest<TagBean>("http://apiv2.api-host.example/v2/index/index", API
				.getParams(getRecParams()), TagBean.class,
				new Response.Listener<TagBean>() {
					@Override
					public void onResponse(TagBean bean) {
						// The adapter returns to state 0 on every response so scrolling can
						// request again. A refresh (isNext false) resets the list before
						// appending, a next page is appended, and in both cases backup keeps only
						// this newest page.
						mRecPullListView.onRefreshComplete();
						mRecAdapter
								.setState(0);
						if (bean != null && bean.isOk()) {
							if (isNext) {
								mRecAdapter.append(bean);
							} else {
								mRecAdapter.reset();
								mRecAdapter.append(bean);
							}
							backup = bean;
						}
						// On the first response reporting no next page, one more page is requested
						// at once; state 3 then stops scroll loading until that extra response
						// sets state 0 again and rechecks.
						if (bean != null && bean.body != null && !bean.body.isHasNext()) {
							if (!isFindNoPage) {
								isFindNoPage = true;
								onLoadRecMore();
							}
							mRecAdapter.setState(3);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						mRecPullListView.onRefreshComplete();
						// A failed next-page request moves mRequestPage back, so the next scroll
						// retries the same page: if page 3 fails, the counter returns to 2 and the
						// next scroll asks for 3 again.
						if (isNext) {
							mRequestPage--;
						}
						mRecAdapter.setState(0);
					}
				}));
	}

	/**
	 * Location fields are added only when a location exists; the page is read from mRequestPage as
	 * it stands, so callers change it before loading.
	 */
	private Map<String, String> getRecParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", App.getCurrentCity());
		params.put("user_id", App.getConfig().getUID() + "");
		params.put("curpage", String.valueOf(mRequestPage));
		if (App.getLocationWatcher().getLocation() != null) {
			params.put("curlat",
					App.getLocationWatcher().getLocation().getLatitude() + "");
			params.put("curlng",
					App.getLocationWatcher().getLocation().getLongitude() + "");
		}
		return params;
	}

	@Override
	public void onRefresh(PullToRefreshBase<PinnedSectionListView> refreshView) {
		refreshRec();
	}

	/**
	 * The page must be bumped before loadRecData builds its params.
	 */
	public void onLoadRecMore() {
		mRequestPage++;
		loadRecData(true);
	}

	private void refreshRec() {
		mRequestPage = 1;
		loadRecData(false);
	}

	/**
	 * One file per current city, e.g. city "a" gives tagbeana.data in the app cache dir, so a city
	 * change reads and writes a different cache.
	 */
	private File getCacheFile() {
		File cacheDir = getActivity().getCacheDir();
		return new File(cacheDir, String.format("tagbean%s.data",
				App.getCurrentCity()));
	}

	/**
	 * backup is set even when the read returns null, so with no cache nothing is saved until a
	 * page loads.
	 */
	private void loadHistory() {
		TagBean history = (TagBean) Helper.read(getCacheFile(), TagBean.class);
		if (history != null) {
			mRecAdapter.append(history);
		}
		backup = history;
	}

	/**
	 * Each child view (category, sort, map) replaces whatever sits in the shared container, so
	 * only one is shown at a time.
	 */
	public void changeFragment(Fragment targetFragment) {

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.test_child_frag, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commit();

	}

	/**
	 * The reside menu list is cleared first so only the current child container stays on the
	 * ignored list.
	 */
	public void addIgnoredViewList() {
		resideMenu.clearIgnoredViewList();
		View v = mParentView.findViewById(R.id.test_child_frag);
		resideMenu.addIgnoredView(v);
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_bar_left_menu == v.getId()) {
			resideMenu.openMenu(0);

		} else if (R.id.home_rec_btn == v.getId()) {
			MobclickAgent.onEvent(getActivity(), "home_recClickBtn");
			// Switching back to recommendations clears the nearby adapter preference, hides this
			// fragment and has the activity show a new instance, which starts its own first
			// refresh.
			WAPreferences.clearPreference(getActivity(),
					"com.galrovia.main.nearby_adapter");
			mAct.getSupportFragmentManager().beginTransaction().hide(this)
					.commit();
			mAct.changeFragment(new HomeRecomendFragment());

		} else if (R.id.title_bar_right_menu == v.getId()) {
			MobclickAgent.onEvent(getActivity(), "search_ClickBtn");
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);

		} else if (R.id.home_nearby_btn == v.getId()) {
			MobclickAgent.onEvent(getActivity(), "home_nearByClickBtn");
			// Restores the list layout if the map child was showing.
			if (isMap4NearbyBtn) {
				clearMapFrag();
			}
			mRequestPage = 1;
			mWatcher = App.getLocationWatcher();
			mWatcher.getNewLocation(getActivity());
			// Without a resolved real city, a lookup from the fresh location runs after 3000 ms
			// and message 68 follows at 5000 ms, with progress shown meanwhile; with a known city
			// message 68 is handled straight away.
			if (App.realCity.equals("")) {
				h.sendEmptyMessageDelayed(68, 5000);
				showProgress("");
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtils.d("alex_"+mWatcher.getLocation());
						CityChange.getRealCity(getActivity(), mWatcher.getLocation());
					}
				}, 3000);
			} else {
				h.sendEmptyMessage(68);
			}
		}
		else if (v.getId() == R.id.tv_category) {
			MobclickAgent.onEvent(getActivity(), "nearby_barCatClick");
			if (CategoryBean.getInstance() == null) {
				CategoryBean.getInstance().clean();
				loadCat();
			}
			// Highlights the category tab and opens the category child; its callback stores the
			// chosen category ids and name, then refreshes the nearby list from page 1.
			mPinnedCategory.setBackgroundResource(R.drawable.home_nearby_l);
			mPinnedSort.setBackgroundResource(R.color.home_pinedbar_bg);
			mPinnedMap.setBackgroundResource(R.drawable.home_nearby_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.VISIBLE);
			addIgnoredViewList();

			/* new category page */
			nbFrag = new NearByCategoryFragment(mBean, new CmInterface.onBarClick() {
				@Override
				public void refreshByFilter(String catId, String catChildId,
						String catName) {
					mPinnedCategory.setText(catName);
					paramNearby.catid = catId;
					paramNearby.childcatid = catChildId;
					autoRefreshNearby();
				}
			});
			changeFragment(nbFrag);
		}

		/* new sort page */
		else if (v.getId() == R.id.tv_sort) {
			MobclickAgent.onEvent(getActivity(), "nearby_barSortClick");
			addIgnoredViewList();
			// The sort callback stores the chosen key in sortway; sorting by distance without a
			// location shows the GPS dialog instead of refreshing, while sortway stays set for the
			// next request.
			mPinnedSort.setBackgroundResource(R.color.home_nearby_pinned_pressed);
			mPinnedCategory
					.setBackgroundResource(R.drawable.home_nearby_l_normal);
			mPinnedMap.setBackgroundResource(R.drawable.home_nearby_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.GONE);

			changeFragment(new NearBySortFragment(new CmInterface.onBarClick() {
				@Override
				public void refreshByFilter(String catId, String catChildId,
						String catName) {

					mPinnedSort.setText(catName);
					// set sort way;
					paramNearby.sortway = catId;
					if (catId.equals("distance")
							&& mWatcher.getLocation() == null) {
						CityChange.showGpsDialog(getActivity());
					} else {
						autoRefreshNearby();
					}
				}

			}));
		} else if (v.getId() == R.id.tv_map) {
			MobclickAgent.onEvent(getActivity(), "nearby_barMapClick");

			// Hides the filter bar and shows the list toggle; the map child receives the current
			// filters as arguments so it queries with the same category, area and sort.
			isMap4NearbyBtn = true;
			mPinedbar.setVisibility(View.INVISIBLE);
			mPinnedList.setVisibility(View.VISIBLE);
			addIgnoredViewList();
			NearByMapFragment tempMap = new NearByMapFragment();
			Bundle args = new Bundle();
			args.putString("catid", paramNearby.catid);
			args.putString("childcatid", paramNearby.childcatid);
			args.putString("areaid", paramNearby.areaid);
			args.putString("sortway", paramNearby.sortway);
			args.putString("map_from", "nearby");
			tempMap.setArguments(args);
			changeFragment(tempMap);
		} else if (v.getId() == R.id.ll_list) {
			clearMapFrag();
		}
	}

	/**
	 * Restores the nearby list layout and removes the child fragment; both the list toggle and the
	 * nearby button lead here.
	 */
	private void clearMapFrag() {
		isMap4NearbyBtn = false;
		mNearbyPullListView.setVisibility(View.VISIBLE);
		mRecPullListView.setVisibility(View.GONE);
		mPinedbar.setVisibility(View.VISIBLE);
		mPinnedList.setVisibility(View.INVISIBLE);
		mSeperator1.setVisibility(View.VISIBLE);
		mSeperator2.setVisibility(View.VISIBLE);
		mPinnedCategory.setBackgroundResource(R.drawable.home_nearby_l_normal);
		mPinnedSort.setBackgroundResource(R.color.home_pinedbar_bg);
		mPinnedMap.setBackgroundResource(R.drawable.home_nearby_r_normal);
		closeFragment();
	}

	/**
	 * Removes the fragment currently in the child container.
	 */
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
		super.onActivityResult(requestCode, resultCode, data);
		// Detail returns the new collect state and the section id; only the list currently visible
		// is updated, and the hidden one keeps its old flag.
		if (requestCode == REQUEST_FOR_DETAIL && resultCode == Activity.RESULT_OK) {
			boolean stat = data.getBooleanExtra("collected", false);
			long sid = data.getIntExtra("sid", 0);
			if (mRecPullListView.getVisibility() == View.VISIBLE) {
				mRecAdapter.updateLike(sid, stat);
			} else if (mNearbyPullListView.getVisibility() == View.VISIBLE) {
				mNearByAdapter.updateLike(sid, stat);
			}
		}
	}

	@Override
	public void onLikeClick(boolean state, long sectionId) {
		MobclickAgent.onEvent(getActivity(), "home_sectionCollectClick");
		// Logged-in users send the change through CollectWatcher, and its listener writes the
		// inverse of the reported stat into the visible adapter; other users get the login popup.
		if (App.isLogin()) {
			CollectWatcher.query(getActivity(), sectionId, state,
					new CmInterface.onLikeStateListener() {
						@Override
						public void onLikeStateChanged(long sid, boolean stat) {
							if (mRecPullListView.getVisibility() == View.VISIBLE) {
								mRecAdapter.updateLike(sid, !stat);
							} else if (mNearbyPullListView.getVisibility() == View.VISIBLE) {
								mNearByAdapter.updateLike(sid, !stat);
							}
						}

					});
		} else {
			CmDialog.loginPop(getActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In the recommendation adapter type 1 is a section row, which opens details for a result;
		// type 0 is a tag row, which opens the label screen with its section count.
		int type = parent.getAdapter().getItemViewType(position);
		if (type == 1) {
			MobclickAgent.onEvent(getActivity(), "home_sectionClickBtn");
			Section item = (Section) parent.getAdapter()
					.getItem(position);
			Intent in = new Intent(getActivity(), DetailActivity.class);
			in.putExtra("section_id", item.pSectionId);
			if (App.isLogin()) {
				in.putExtra("collect",
						mRecAdapter.isCollected(item.pSectionId));
			}
			startActivityForResult(in, REQUEST_FOR_DETAIL);
		} else if (type == 0) {
			MobclickAgent.onEvent(getActivity(), "home_labelClickBtn");
			Tag item = (Tag) parent.getAdapter().getItem(position);
			Intent in = new Intent(getActivity(), LabelActivity.class);
			in.putExtra("tagId", item.pTagId);
			in.putExtra("sectionCount", (long) item.pSectionCount);
			in.putExtra("is_show_share", true);
			startActivity(in);
		}
	}

	/*** NearByFragment ***/
	private void loadNearByData(final boolean isNext) {
		// Params come from getNearbyParams. A successful refresh clears the adapter before
		// appending, and mBean.body takes the newest body, which the category fragment, if
		// created, reads for its hot tags.
		query(new GsonRequest<SectionBean>("http://apiv2.api-host.example/v2/section/list", API
				.getParams(getNearbyParams()), SectionBean.class,
				new Response.Listener<SectionBean>() {
					@Override
					public void onResponse(SectionBean bean) {
						mNearbyPullListView.onRefreshComplete();
						mNearByAdapter
								.setState(0);
						if (bean != null && bean.isOk()) {
							if (isNext) {
								mNearByAdapter.append(bean);
							} else {
								mNearByAdapter.clear();
								mNearByAdapter.append(bean);
							}
							mBean.body = bean.body;
						}
						// Hot tags are pushed after every response; a failed one leaves mBean with
						// the last good body.
						if (nbFrag != null) {
							nbFrag.updateHotTags(mBean);
						}
						if (bean != null && bean.body != null && !bean.body.isHasNext()) {
							mNearByAdapter
									.setState(3);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						mNearbyPullListView.onRefreshComplete();
						// A failed next page rolls paramNearby.curpage back so the next scroll
						// retries the same page.
						if (isNext) {
							paramNearby.curpage--;
						}
						mNearByAdapter.setState(0);
					}
				}));
	}

	/**
	 * Filters start empty with no sort, curpage takes mRequestPage (1 when called from onCreate)
	 * and is_nearby is fixed to "1"; the coordinates stored here are not sent, since
	 * getNearbyParams uses nearByLng and nearBylat.
	 */
	private void initNearbyParams() {
		paramNearby = new Params.SectionList();

		paramNearby.city = App.getCurrentCity();
		paramNearby.user_id = App.getConfig().getUID();
		paramNearby.areaid = "";
		paramNearby.childcatid = "";
		paramNearby.catid = "";
		paramNearby.tag_id = "";
		if (App.getLocationWatcher().getLocation() != null) {
			paramNearby.curlat = App.getLocationWatcher().getLocation()
					.getLatitude()
					+ "";
			paramNearby.curlng = App.getLocationWatcher().getLocation()
					.getLongitude()
					+ "";
		}
		paramNearby.curpage = mRequestPage;
		paramNearby.perpage = CmConstant.PERPAGE;
		paramNearby.sortway = "";
		paramNearby.is_nearby = "1";
	}

	private Map<String, String> getNearbyParams() {
		Map<String, String> params = new HashMap<String, String>();
		// A user id of 0 is sent as an empty string; every other field goes out as stored.
		params.put("city", paramNearby.city);
		params.put("user_id",
				paramNearby.user_id == 0L ? ""
						: paramNearby.user_id + "");
		params.put("areaid", paramNearby.areaid);
		params.put("childcatid", paramNearby.childcatid);
		params.put("catid", paramNearby.catid);
		params.put("tag_id", paramNearby.tag_id);
		params.put("curlng", nearByLng);
		params.put("curlat", nearBylat);
		params.put("curpage", paramNearby.curpage + "");
		params.put("perpage", paramNearby.perpage + "");
		params.put("sortway", paramNearby.sortway);
		params.put("is_nearby", paramNearby.is_nearby);
		return params;
	}

	public void autoRefreshNearby() {
		// Clears the menu's ignored views and resets the tab backgrounds; after 500 ms it sets
		// refreshing, which runs refreshNearbyList through the listener set in setListener.
		resideMenu.clearIgnoredViewList();
		mPinnedCategory.setBackgroundResource(R.drawable.home_nearby_l_normal);
		mPinnedSort.setBackgroundResource(R.color.home_pinedbar_bg);
		mPinnedMap.setBackgroundResource(R.drawable.home_nearby_r_normal);
		mNearbyPullListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mNearbyPullListView.setRefreshing(true);
			}
		}, 500);
	}

	public void onLoadNearbyMore() {
		paramNearby.curpage++;
		loadNearByData(true);
	}

	private void refreshNearbyList() {
		// A refresh restarts at page 1 and takes the current location if there is one; otherwise
		// the last coordinate strings are reused.
		paramNearby.curpage = 1;
		if (App.getLocationWatcher().getLocation() != null) {
			nearByLng = App.getLocationWatcher().getLocation().getLongitude() + "";
			nearBylat = App.getLocationWatcher().getLocation().getLatitude() + "";
		}
		loadNearByData(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The latest recommendation page is written to the city cache file, which loadHistory
		// reads back on the next onCreate.
		WAPreferences.clearPreference(getActivity(),
				"com.galrovia.main.nearby_adapter");
		saveState();
	}

	/**
	 * Same user-id rule as the nearby params, and is_nearby is always "1".
	 */
	private Map<String, String> getCatParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", App.getCurrentCity());
		params.put(
				"user_id",
				App.getConfig().getUID() == 0L ? ""
						: App.getConfig().getUID() + "");
		params.put("curlng", nearByLng);
		params.put("curlat", nearBylat);
		params.put("is_nearby", "1");
		return params;
	}

	private void loadCat() {
		query(new GsonRequest<CategoryBean>("http://apiv2.api-host.example/v2/category/list", API
				.getParams(getCatParams()), CategoryBean.class,
				new Response.Listener<CategoryBean>() {

					@Override
					public void onResponse(CategoryBean bean) {
						// Progress is hidden on both outcomes, since the nearby button may have
						// shown it; a good response fills the shared CategoryBean singleton.
						hideProgress();
						if (bean != null && bean.isOk()) {
							CategoryBean.getInstance().init(bean.body);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						hideProgress();
					}
				}));
	}

}
