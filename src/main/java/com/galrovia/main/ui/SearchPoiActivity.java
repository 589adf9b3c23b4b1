/*
 * Searches points of interest by keyword and passes the tapped result to App.notifyPoiSelected
 * before closing. viewSwitcher drives three states: 0 shows history while text is being edited, 1
 * is idle and shows history, and 2 runs a search. State 2 records the keyword in history, shows
 * the results list and calls getData. Search history lives in five preference slots shared by
 * addSearchHistory, deleteItemByKey and refreshSearchList. The request parameters are built once
 * in intiParams, and each search changes only the keyword before serializing them.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.ChooseSubShopAdapter;
import com.galrovia.main.adapter.SearchHistoryAdapter;
import com.galrovia.main.customCom.SearchCom;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Poi;
import com.galrovia.main.retbean.SearchCmpoiRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class SearchPoiActivity extends BaseActivity implements View.OnClickListener {
	// 区域
	private LinearLayout mLeftBtn;
	private LinearLayout mRightBtn;
	private SearchCom mSearchBar;
	private LinearLayout mHistoryLL;
	private LinearLayout mResultLL;
	private LinearLayout mTempNeedDOLL;
	private LinearLayout mNodata;
	private LinearLayout mCreatePoi;
	private ListView mHistoryLV;
	private ListView mSuggestLv;

	// 变量
	private ChooseSubShopAdapter mSuggestAdapter;
	/**
	 * Holds the latest response that contained at least one result.
	 */
	protected SearchCmpoiRetBean mBean;
	private Params.SearchCmpoiParam mParam;
	private String mKeyWord;

	/**
	 * Set in onCreate and cleared in onDestroy only when it still points at this finishing
	 * activity, so a newer screen's reference survives an older one's teardown.
	 */
	public static SearchPoiActivity instance = null;

	// 常量
	public static final String SEARCH_SP_PATH = "search_poi_sp_path";
	private boolean flag;
	private boolean isAdded;
	private View mFooterView;
	/**
	 * Stays true until a search has run, and decides whether the right button closes the screen or
	 * repeats the search.
	 */
	private boolean mIsFirstClick = true;
	private SearchHistoryAdapter mHistoryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serarch_poi_act);
		instance = this;
		initView();
		setListener();
		// Starts in the idle state, which loads the stored history.
		viewSwitcher(1);
	}

	private void initView() {
		mLeftBtn = (LinearLayout) findViewById(R.id.title_bar_left_menu);
		mRightBtn = (LinearLayout) findViewById(R.id.title_bar_right_menu);
		mSearchBar = (SearchCom) findViewById(R.id.search_bar);
		mHistoryLL = (LinearLayout) findViewById(R.id.ll_search_history);
		mHistoryLV = (ListView) findViewById(R.id.lv_search_history);
		mResultLL = (LinearLayout) findViewById(R.id.ll_result);
		mSuggestLv = (ListView) findViewById(R.id.lv_result);
		mNodata = (LinearLayout) findViewById(R.id.ll_no_search);
		mCreatePoi = (LinearLayout) findViewById(R.id.ll_create_poi);
		mTempNeedDOLL = (LinearLayout) findViewById(R.id.ll_search_suggest);
		initData();
	}

	private void initData() {
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		addCusFooter();
		mSuggestAdapter = new ChooseSubShopAdapter(this);
		mSuggestAdapter.setIndex(-1);
		mHistoryAdapter = new SearchHistoryAdapter(this,
				new CmInterface.onSearchAdapterListener() {

					@Override
					public void deleteItem(String searchhistory) {
						deleteItemByKey(searchhistory);
						// Re-reads all slots so the list matches what is left in preferences.
						refreshSearchList();
					}
				});
		mHistoryLV.setAdapter(mHistoryAdapter);
		mSuggestLv.setAdapter(mSuggestAdapter);
		intiParams();
	}

	private void viewSwitcher(int index) {
		switch (index) {
		case 0:
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.VISIBLE);
			mNodata.setVisibility(View.GONE);
			mHistoryLL.setVisibility(View.VISIBLE);
			mResultLL.setVisibility(View.INVISIBLE);
			mTempNeedDOLL.setVisibility(View.VISIBLE);
			break;
		case 1:
			mSearchBar.clearFoucus();
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.VISIBLE);
			mNodata.setVisibility(View.GONE);
			mHistoryLL.setVisibility(View.VISIBLE);
			mResultLL.setVisibility(View.INVISIBLE);
			mTempNeedDOLL.setVisibility(View.GONE);
			refreshSearchList();
			break;
		case 2:
			// Hides the footer until updateUI has results to show, and saves the keyword to
			// history before the request.
			mIsFirstClick = false;
			mFooterView.setVisibility(View.GONE);
			addSearchHistory(mKeyWord);
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.GONE);
			mNodata.setVisibility(View.GONE);
			mHistoryLL.setVisibility(View.INVISIBLE);
			mResultLL.setVisibility(View.VISIBLE);
			mTempNeedDOLL.setVisibility(View.GONE);
			getData();
			break;
		}
	}

	private void setListener() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mCreatePoi.setOnClickListener(this);
		mSearchBar.setOnSearchListener(new CmInterface.onSearchComListener() {

			@Override
			public void closeSearch() {
				finish();
			}

			@Override
			public void showSearchResult(String keyword) {
				mKeyWord = keyword;
				viewSwitcher(2);
			}

			@Override
			public void onEditClick() {
				// Empty text returns to the idle state; otherwise state 0 is shown.
				if (mSearchBar.getText().toString().equals("")) {
					viewSwitcher(1);
				} else {
					viewSwitcher(0);
				}
			}
		});

		mSuggestLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Poi mProviceItem = (Poi) parent.getAdapter().getItem(
						position);
				// The footer was added without data, so tapping it yields null here and is
				// ignored.
				if (mProviceItem == null) {
					return;
				}
				App.notifyPoiSelected(mProviceItem);
				checkFinish();
			}
		});

		mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The history entry's text becomes the keyword and a new search runs.
				String item = parent.getAdapter().getItem(position)
						.toString();
				mKeyWord = item;
				viewSwitcher(2);
			}
		});
	}

	protected void checkFinish() {
		finish();
	}

	@Override
	public void onDestroy() {
		if (instance == this && isFinishing()) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_menu) {
			finish();
		} else if (v.getId() == R.id.title_bar_right_menu) {
			// Before any search this closes the screen; afterwards it repeats the search for
			// mKeyWord.
			if (mIsFirstClick) {
				mIsFirstClick = false;
				finish();
			} else {
				mIsFirstClick = false;
				viewSwitcher(2);
			}
		} else if (v.getId() == R.id.ll_create_poi) {
			MobclickAgent.onEvent(this, "v25_article_create_poi");
			Intent intent = new Intent();
			intent.setClass(this, CreatePoiActivity.class);
			startActivity(intent);
		}
	}

	private void getData() {
		GsonRequest<SearchCmpoiRetBean> request = new GsonRequest<SearchCmpoiRetBean>(
				"http://apiv25.service.example/v2/article/search_cmpoi", API.getParamsV25(getRequestParams()),
				SearchCmpoiRetBean.class,

				new Response.Listener<SearchCmpoiRetBean>() {

					@Override
					public void onResponse(SearchCmpoiRetBean response) {
						if (response != null && response.isSuccess()) {
							// An empty result only shows the no-data view and leaves the previous
							// list in the adapter.
							if (response.body.pPoiList.size() > 0) {
								mBean = response;
								updateUI();
							} else {
								mNodata.setVisibility(View.VISIBLE);
							}
						} else {
							mNodata.setVisibility(View.VISIBLE);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mNodata.setVisibility(View.VISIBLE);
					}
				});
		query(request);
	}

	protected void updateUI() {
		mSuggestAdapter.setData(mBean.body.pPoiList);
		mFooterView.setVisibility(View.VISIBLE);
	}

	public String getRequestParams() {
		// Overwrites the keyword on the shared mParam object before serializing it.
		mParam.pPoiName = mKeyWord;
		return new Gson().toJson(mParam);
	}

	private void intiParams() {
		mParam = new Params.SearchCmpoiParam();
		mParam.pLat = App.getCurLat();
		mParam.city_id = CreateArticleItem.getInstance().mCurCityCode;
		mParam.pLng = App.getCurLng();
		mParam.pPoiName = "";
		mParam.nearby = 0;
		// Asks for a single page of up to 500 results; no later page is ever requested.
		mParam.perpage = 500;
		mParam.curpage = 1;
		// 1 when the article's city matches CityManager.cityCode, otherwise 0.
		mParam.is_current_city = (CreateArticleItem.getInstance().mCurCityCode != CityManager.cityCode) ? 0
				: 1;
	}

	/**
	 * History lives in five keys, SEARCH_SP_PATH + 0 to 4, in the
	 * "com.galrovia.main.search_history" preferences. Only the first matching slot is deleted, and
	 * the gap it leaves is reused by addSearchHistory.
	 */
	private void deleteItemByKey(String searchhistory) {
		for (int i = 0; i < 5; i++) {
			if (WAPreferences.readPreference(this,
					"com.galrovia.main.search_history", SEARCH_SP_PATH + i)
					.equals(searchhistory)) {
				WAPreferences.deletePreference(this,
						"com.galrovia.main.search_history", SEARCH_SP_PATH + i);
				break;
			}
		}
	}

	/**
	 * Skips keywords already stored, fills the first empty slot otherwise, and overwrites slot 4
	 * when all five are full. For example, [a,b,"",d,e] plus c gives [a,b,c,d,e], and then adding
	 * f gives [a,b,c,d,f].
	 */
	private void addSearchHistory(String searchhistory) {
		flag = false;
		isAdded = false;
		// 查询重复/存在
		for (int k = 0; k < 5; k++) {
			if (WAPreferences.readPreference(this,
					"com.galrovia.main.search_history", SEARCH_SP_PATH + k)
					.equals(searchhistory)) {
				flag = true;
				break;
			}
		}

		// flag and isAdded are reset on every call, so no value carries over from the previous
		// keyword.
		if (!flag) {
			// 不存在
			for (int i = 0; i < 5; i++) {
				// 如果有为空的位置直接存进去
				if (WAPreferences.readPreference(this,
						"com.galrovia.main.search_history", SEARCH_SP_PATH + i)
						.equals("")) {
					WAPreferences.writePreference(this,
							"com.galrovia.main.search_history", SEARCH_SP_PATH
									+ i, searchhistory);
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
				WAPreferences
						.writePreference(this,
								"com.galrovia.main.search_history",
								SEARCH_SP_PATH + 4, searchhistory);
			}
		}
	}

	private void refreshSearchList() {
		// Clears the adapter, re-reads slots 0 to 4 in order while skipping empty ones, and hides
		// the history block when nothing is left.
		mHistoryAdapter.clear();
		mHistoryAdapter.notifyDataSetChanged();
		for (int j = 0; j < 5; j++) {
			String temp = WAPreferences.readPreference(this,
					"com.galrovia.main.search_history", SEARCH_SP_PATH + j);
			if (temp != null && !temp.equals("")) {
				mHistoryAdapter.add(temp);
			}
		}
		mHistoryAdapter.notifyDataSetChanged();
		if (mHistoryAdapter.getCount() > 0) {
			mHistoryLL.setVisibility(View.VISIBLE);
		} else {
			mHistoryLL.setVisibility(View.GONE);
		}
	}

	/**
	 * The footer's link opens the same creation screen as ll_create_poi but does not log the
	 * analytics event.
	 */
	private void addCusFooter() {
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.poi_ref_footer, null, false);
		mFooterView.findViewById(R.id.tv_create_poi_footer)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SearchPoiActivity.this,
								CreatePoiActivity.class);
						startActivity(intent);
					}
				});
		mSuggestLv.addFooterView(mFooterView);
	}
}
