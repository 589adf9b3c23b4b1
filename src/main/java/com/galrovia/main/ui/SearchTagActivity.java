/*
 * Lets the user type a keyword, searches tags for it over the network and returns the chosen Tag
 * to the caller as JSON. A keyword from the search bar or from a history row is stored in
 * mKeyWord. viewSwitcher(2) then saves it to history, fills the shared mParam and sends the
 * request, and the reply fills the result list. Search history lives in five preference slots,
 * which addSearchHistory, deleteItemByKey and refreshSearchList read and write by the same keys.
 * viewSwitcher picks the visible panels: 0 while text is typed, 1 for an empty bar with history,
 * and 2 for results.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.SearchHistoryAdapter;
import com.galrovia.main.adapter.SearchTagAdapter;
import com.galrovia.main.customCom.SearchCom;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CreateArticleItem;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.HotTagRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;

public class SearchTagActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Key prefix for the history slots; the keys run from this prefix plus 0 to this prefix plus
	 * 4, in the search_history preference file.
	 */
	public static final String SEARCH_SP_PATH = "search_tag_sp_path";

	private LinearLayout mLeftBtn;

	private LinearLayout mRightBtn;

	private SearchCom mSearchBar;

	private LinearLayout mHistoryLL;

	private ListView mHistoryLV;

	private SearchHistoryAdapter mHistoryAdapter;

	private LinearLayout mResultLL;

	private ListView mSuggestLv;

	private SearchTagAdapter mSuggestAdapter;

	/**
	 * Panel shown only in mode 0, while the bar holds text that has not been submitted.
	 */
	private LinearLayout mTempNeedDOLL;
	private LinearLayout mNodata;
	
	/**
	 * True until a search is run; while it is true, the right title button closes the screen
	 * instead of re-running the search.
	 */
	private boolean mIsFirstClick = true;

	private String mKeyWord;
	/**
	 * Last reply that had a non-empty tag list; updateUI reads its body, and a reply with no tags
	 * leaves it unchanged.
	 */
	protected HotTagRetBean mBean;
	/**
	 * Request body reused for every search: city_id is set once in intiParams, and tag_name is
	 * overwritten before each request.
	 */
	private Params.HotTagParam mParam;
	private boolean flag;

	private boolean isAdded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serarch_tag_act);
		// initView runs initData and intiParams, so the adapters and mParam exist before the
		// listeners and the first view switch use them.
		initView();
		setListener();
		// Starts in mode 1, which shows the stored history, or hides its panel when no slot holds
		// a value.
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
		mTempNeedDOLL = (LinearLayout) findViewById(R.id.ll_search_suggest);
		mNodata = (LinearLayout) findViewById(R.id.ll_no_search);
		initData();
	}

	private void initData() {
		mSuggestAdapter = new SearchTagAdapter(this);
		mHistoryAdapter = new SearchHistoryAdapter(this,
				new CmInterface.onSearchAdapterListener() {

					@Override
					public void deleteItem(String searchhistory) {
						// The row's delete action removes the matching slot, then rebuilds the
						// whole list from the slots.
						deleteItemByKey(searchhistory);
						refreshSearchList();
					}
				});
		mHistoryLV.setAdapter(mHistoryAdapter);
		mSuggestLv.setAdapter(mSuggestAdapter);
		intiParams();
	}

	private void viewSwitcher(int mode) {
		switch (mode) {
		case 0:
			mLeftBtn.setVisibility(View.GONE);
			mRightBtn.setVisibility(View.VISIBLE);
			mNodata.setVisibility(View.GONE);
			mHistoryLL.setVisibility(View.GONE);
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
			// From now on the right button re-runs the search for mKeyWord instead of closing the
			// screen.
			mIsFirstClick = false;
			// Saving to history happens before the request, so the keyword is stored even if the
			// search fails or finds nothing.
			addSearchHistory(mKeyWord);
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.GONE);
			// mNodata is hidden before the request, and getData's callbacks show it again if the
			// reply is empty or fails.
			mNodata.setVisibility(View.GONE);
			mHistoryLL.setVisibility(View.INVISIBLE);
			mTempNeedDOLL.setVisibility(View.GONE);
			mResultLL.setVisibility(View.VISIBLE);
			 getData();
			break;
		}
	}

	private void setListener() {
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mSearchBar.setOnSearchListener(new CmInterface.onSearchComListener() {

			@Override
			public void closeSearch() {
				SearchTagActivity.this.finish();
			}

			@Override
			public void showSearchResult(String keyword) {
				mKeyWord = keyword;
				viewSwitcher(2);
			}

			@Override
			public void onEditClick() {
				// Tapping the bar picks the panel from its current text: empty text shows history
				// (mode 1), and anything else shows the suggestion panel (mode 0).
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
				Intent data = new Intent();
				Tag item = (Tag) parent.getAdapter().getItem(
						position);
				// The chosen Tag goes back under ref_tags as Gson JSON, with RESULT_OK.
				data.putExtra("ref_tags", new Gson().toJson(item));
				setResult(RESULT_OK, data);
				// checkFinish only finishes here; because it is protected, a subclass can override
				// what happens after the result is set.
				checkFinish();
			}
		});
		
		mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A history row holds the keyword string, so tapping it takes the same path as
				// submitting that text.
				String item = parent.getAdapter().getItem(position).toString();
				mKeyWord = item;
				viewSwitcher(2);
			}
		});
	}

	protected void checkFinish() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_menu) { // 左返回
			finish();
		}else if (v.getId() == R.id.title_bar_right_menu) {
			// Before the first search this button closes the screen; after one, it goes back to
			// results by searching mKeyWord again.
			if (mIsFirstClick) {
				mIsFirstClick = false;
				finish();
			}else{
				mIsFirstClick = false;
				viewSwitcher(2);
			}
		}else if (v.getId() == R.id.ll_create_poi) {
			final Intent intent = new Intent();
			intent.setClass(this, CreatePoiActivity.class);
			startActivity(intent);
		}
	}

	private void getData() {
		final GsonRequest<HotTagRetBean> req = new GsonRequest<HotTagRetBean>(
				"http://api.appservice.example/v2/article/search_tag",
				API.getParamsV25(getRequestParams()), HotTagRetBean.class,
				new Response.Listener<HotTagRetBean>() {

					@Override
					public void onResponse(HotTagRetBean bean) {
						// Results are shown only for a successful reply with at least one tag. A
						// null bean, a failed flag, an empty list or a network error all show the
						// no-data panel, and the list keeps whatever it held before.
						if (bean != null && bean.isSuccess()) {
							if(bean.body.pTagList.size()>0){
								mBean = bean;
								updateUI();
							}else{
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
		query(req);
	}
	
	protected void updateUI() {
		mSuggestAdapter.setData(mBean.body.pTagList);
	}

	private String getRequestParams() {
		mParam.tag_name = mKeyWord;
		return new Gson().toJson(mParam);
	}

	private void intiParams() {
		mParam = new Params.HotTagParam();
		// The city is read once, when the screen is created, and is then sent with every keyword.
		mParam.city_id = CreateArticleItem.getInstance().mCurCityCode;
	}

	private void deleteItemByKey(String searchhistory) {
		// Clears only the first slot equal to the keyword; the gap it leaves is the first slot a
		// later addSearchHistory fills.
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

	private void addSearchHistory(String searchhistory) {
		flag = false;
		isAdded = false;
		// A keyword already in any slot is not stored twice.
		for (int k = 0; k < 5; k++) {
			if (WAPreferences.readPreference(this,
					"com.galrovia.main.search_history", SEARCH_SP_PATH + k)
					.equals(searchhistory)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			// Otherwise the keyword goes into the lowest empty slot; for example, with slots 0 and
			// 1 in use it lands in slot 2.
			for (int i = 0; i < 5; i++) {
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
			// all slots taken: overwrite the last one
			if (!isAdded) {
				WAPreferences.writePreference(this,
						"com.galrovia.main.search_history", SEARCH_SP_PATH + 4,
						searchhistory);
			}
		} else {
			return;
		}
	}

	private void refreshSearchList() {
		// The list is emptied and rebuilt from slots 0 to 4 in slot order, skipping null or empty
		// slots, so it matches the stored history.
		mHistoryAdapter.clear();
		mHistoryAdapter.notifyDataSetChanged();
		for (int j = 0; j < 5; j++) {
			String temp = WAPreferences.readPreference(this,
					"com.galrovia.main.search_history", SEARCH_SP_PATH + j);
			if (temp != null && !(temp.equals(""))) {
				mHistoryAdapter.add(temp);
			}
		}
		mHistoryAdapter.notifyDataSetChanged();
		// The history panel hides itself when no slot holds a keyword, even in mode 1.
		if (mHistoryAdapter.getCount() > 0) {
			mHistoryLL.setVisibility(View.VISIBLE);
		} else {
			mHistoryLL.setVisibility(View.GONE);
		}
	}
}
