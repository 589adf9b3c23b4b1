/*
 * Runs a keyword search screen with three modes: a history and hot-key panel, a live suggestion
 * list while typing, and a paged result list with filter panels. viewSwitcher picks the mode; it
 * needs mKeyWord set before mode 0 and mSuggestWord set before mode 2. A result search resets the
 * filter ids, records the keyword in five history preference slots and rebuilds the filter
 * fragments. It then posts a section-list request built from mRequestParam plus the local area,
 * tag and group ids. Filter fragments report back through refreshByFilter, and paging is driven by
 * the list's scroll listener through the adapter state.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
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
import com.galrovia.main.adapter.NearbyLabelAdapter;
import com.galrovia.main.adapter.SearchHistoryAdapter;
import com.galrovia.main.adapter.SearchSuggestAdapter;
import com.galrovia.main.adapter.SectionListAdapter;
import com.galrovia.main.customCom.CusMoveView;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.customCom.SearchCom;
import com.galrovia.main.frag.BaseFragment;
import com.galrovia.main.frag.MapFragment;
import com.galrovia.main.frag.SectionSortFragment;
import com.galrovia.main.frag.SectionZoneFragment;
import com.galrovia.main.frag.SepecailTagFragment;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.FragmentTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.SearchHotKeyBean;
import com.galrovia.main.retbean.SearchSuggestBean;
import com.galrovia.main.retbean.SectionBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.LogUtils;
import com.galrovia.main.utils.SizeFactory;
import com.galrovia.main.utils.WAPreferences;
import com.google.gson.Gson;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives title bar clicks, like clicks from the result adapter, and filter choices from the four
 * filter fragments through refreshByFilter.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,CmInterface.OnLikeClickListener,CmInterface.onBarClick{
	/**
	 * Request code for DetailActivity; onActivityResult only acts on results carrying this code.
	 */
	protected static final int REQUEST_FOR_DETAIL = 14;
	/**
	 * Prefix of the history preference keys; the five slots are this prefix followed by 0 to 4,
	 * and the highest filled slot holds the newest keyword.
	 */
	public static final String SEARCH_SP_PATH ="search_sp_path";
	private static final String SEARCH_HISTORY = "com.galrovia.main.search_history";

	private SearchCom mSearchBar;//搜索框
	private LinearLayout mLeftBtn,mRightBn;
	private RelativeLayout mCantainer;

	private CusMoveView mResultList;//搜索后呈现的界面
	private PinnedBar mPinnedBar;//搜索后的固定框
	protected SepecailTagFragment oneFragment;
	private SectionZoneFragment twoFragment;
	private SectionSortFragment ThreeFragment;
	private MapFragment FourFragment;//主题地图
	/**
	 * Right margin in pixels after each hot-key item; layoutHotKeys also subtracts it from the
	 * remaining row width.
	 */
	final int itemMargins = 30;
	/**
	 * Top margin given to each hot-key row after the first one.
	 */
	final int lineMargins = SizeFactory.dp2px(16);
	private LinearLayout mHistoryLL;//搜索历史
	private LinearLayout mHotLL;//搜索热词
	private ListView mLabelLV,mHistoryLV;//热门标签、搜索历史
	private LinearLayout mSuggestLL,mLabelCantainer;//搜索联想、热门标签容器
	private ListView mSuggestLv;//搜索联想
	private SearchSuggestAdapter mSuggestAdapter;
	private TextView mNoSuggestTv,mHistoryBar,mSectionTitle;
	private String mKeyWord;//keyWord
	private NearbyLabelAdapter mLabelAdapter; //label
	/**
	 * The list order sets the index that the pinned bar passes to pinnedBarCallBack and the
	 * "frag"+index tag that autoRefresh closes. Three fragments get a clone of mFinalParam, so its
	 * keyword must be set first. Clearing first keeps repeated calls from stacking up old
	 * fragments.
	 */
	private void initFragment(){
		fragmentList.clear();
		oneFragment = SepecailTagFragment.getItem(mFinalParam.clone());
		twoFragment = (SectionZoneFragment) SectionZoneFragment.getItem(mFinalParam.clone());
		ThreeFragment = new SectionSortFragment();
		FourFragment = (MapFragment)MapFragment.getItem(mFinalParam.clone());
		fragmentList.add(oneFragment);
		fragmentList.add(twoFragment);
		fragmentList.add(ThreeFragment);
		fragmentList.add(FourFragment);
		oneFragment.setOnBarClickListener(this);
		twoFragment.setOnBarClickListener(this);
		ThreeFragment.setOnBarClickListener(this);
		FourFragment.setOnBarClickListener(this);
	}
	/**
	 * Set to true when a pinned bar item opens a filter panel.
	 */
	protected boolean mIsRefreshFilter = false;
	List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private ImageView mLoadingIV;

	/**
	 * Order matters: initParams must run before initView, because initView builds fragments from
	 * mFinalParam. initData needs the views, viewSwitcher(1) needs mHistoryAdapter, and
	 * setListener registers on mSectionResultAdapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_act);
		initParams();
		initView();
		initData();
		viewSwitcher(1);
		setListener();
		getHotKey ();
	}

	private void initView() {
		mLeftBtn = (LinearLayout) findViewById(R.id.title_bar_left_menu);
		mRightBn = (LinearLayout) findViewById(R.id.title_bar_right_menu);
		mSearchBar = (SearchCom) findViewById(R.id.search_bar);
		mCantainer = (RelativeLayout) findViewById(R.id.rl_cantainer);
		mResultList = (CusMoveView) findViewById(R.id.search_result);
		mPullListView = (ListView) findViewById(R.id.list);
		mPinnedBar = (PinnedBar) findViewById(R.id.pinnedbar);
		mLabelLV = (ListView) findViewById(R.id.lv_search_label);
		mLabelCantainer = (LinearLayout) findViewById(R.id.ll_serach_label);
		mHistoryLL = (LinearLayout) findViewById(R.id.ll_search_history);
		mHistoryLV = (ListView) findViewById(R.id.lv_search_history);
		mHistoryBar = (TextView) findViewById(R.id.tv_history_bar);
		mHotLL = (LinearLayout) findViewById(R.id.ll_hot_container);

		mSuggestLL = (LinearLayout) findViewById(R.id.ll_search_suggest);
		mSuggestLv = (ListView) findViewById(R.id.lv_search_suggest);
		mNoSuggestTv = (TextView) findViewById(R.id.tv_no_suggest);
		mNodata = (LinearLayout) findViewById(R.id.ll_no_search);
		mSectionTitle = (TextView) findViewById(R.id.tv_section_title);

		// The linear interpolator keeps the loading spinner turning at a steady speed instead of
		// easing at each cycle.
		mRotateAnim = AnimationUtils.loadAnimation(this.getApplicationContext(),R.anim.like_rotate);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mLoadingIV = (ImageView) findViewById(R.id.iv_loading);
		mPinnedBar.updateLayout();
		initFragment();
	}

	private void initData() {
		mBean = new SectionBean();
		mBean.body = new SectionBean.Body();
		mSectionResultAdapter = new SectionListAdapter(this);
		mLabelAdapter = new NearbyLabelAdapter(this,null,"search");
		mSuggestAdapter = new SearchSuggestAdapter(this);
		// Deleting a history row removes the matching preference slot, then reloads the list so
		// the row disappears.
		mHistoryAdapter = new SearchHistoryAdapter(this, new CmInterface.onSearchAdapterListener() {

			@Override
			public void deleteItem(String searchhistory) {
				deleteItemByKey(searchhistory);
				refreshSearchList();
			}
		});
		mPullListView.setAdapter(mSectionResultAdapter);
		mLabelLV.setAdapter(mLabelAdapter);
		mHistoryLV.setAdapter(mHistoryAdapter);
		mSuggestLv.setAdapter(mSuggestAdapter);
	}

	/**
	 * Mode 0 shows results for mKeyWord, mode 1 shows history and hot keys, and mode 2 shows
	 * suggestions for mSuggestWord; any other value changes nothing.
	 */
	private void viewSwitcher(int mode){
		switch(mode){
		case 0:
			// Once results have been shown, the right title button returns to the results instead
			// of closing the screen.
			mIsFirstClick = false;
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBn.setVisibility(View.GONE);
			initResult();
			mSearchBar.clearSearchState();
			mSearchBar.isSetText = true;
			mSearchBar.setText(mKeyWord);
			mSearchBar.clearFoucus();
			mResultList.setVisibility(View.VISIBLE);
			mHistoryLL.setVisibility(View.INVISIBLE);
			mSuggestLL.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mLeftBtn.setVisibility(View.GONE);
			mRightBn.setVisibility(View.VISIBLE);
			// History is reread from preferences each time mode 1 opens, so adds and deletes made
			// elsewhere show up.
			refreshSearchList();
			mNodata.setVisibility(View.GONE);
			mResultList.setVisibility(View.INVISIBLE);
			mHistoryLL.setVisibility(View.VISIBLE);
			mSuggestLL.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mLeftBtn.setVisibility(View.GONE);
			mRightBn.setVisibility(View.VISIBLE);
			getSuggest();
			mNodata.setVisibility(View.GONE);
			mResultList.setVisibility(View.INVISIBLE);
			mHistoryLL.setVisibility(View.INVISIBLE);
			mSuggestLL.setVisibility(View.VISIBLE);
			LogUtils.d("nowTime4:"+System.currentTimeMillis());
			break;
		default:
			break;

		}
	}

	/**
	 * Filter ids are zeroed so a new keyword never inherits the previous area, tag or group. The
	 * keyword goes into both parameter sets, so the fragments rebuilt by autoRefresh(true) receive
	 * it through their clones.
	 */
	private void initResult() {
		mPinnedBar.reset();
		local_tagid = 0;
		local_areaid = 0;
		local_groupid = 0;
		
		
		mRequestParam.keyword = mKeyWord;
		mFinalParam.keyword = mKeyWord;
		addSearchHistory(mKeyWord);
		autoRefresh(true);
	}

	private void setListener() {
		mLeftBtn.setOnClickListener(this);
		mRightBn.setOnClickListener(this);
		mSuggestLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// A suggestion's text becomes the search keyword, and the screen switches straight to
			// results.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(SearchActivity.this, "search_suggest_click");
				String item = parent.getAdapter().getItem(position).toString();
				mKeyWord = item;
				viewSwitcher(0);
			}
		});
		mHistoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String item = parent.getAdapter().getItem(position).toString();
				mKeyWord = item;
				viewSwitcher(0);
			}
		});
		mLabelLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(SearchActivity.this, "search_label_click");
				// A hot label opens TagActivity for that tag instead of running a keyword search.
				Tag item = (Tag) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, TagActivity.class);
				intent.putExtra("tagId", item.pTagId);
				startActivity(intent);
			}
		});

		// The index picks the matching fragment from fragmentList. The bar stays hidden while the
		// panel is open; refreshByFilter shows it again.
		mPinnedBar.setListener(new CmInterface.onPinnedBarClick(){
			@Override
			public void pinnedBarCallBack(int index) {
				mIsRefreshFilter = true;
				mPinnedBar.setVisibility(View.INVISIBLE);
				FragmentTool.showFragment(getSupportFragmentManager(), R.id.fl_child_frag,
						fragmentList.get(index), "frag" + index);
			}
		});
		mSectionResultAdapter.setOnLikeClickListner(this);
		mSearchBar.setOnSearchListener(new CmInterface.onSearchComListener(){
			@Override
			public void closeSearch() {
				SearchActivity.this.finish();
			}

			@Override
			public void showSearchResult(String keyword) {
				mKeyWord = keyword;
				viewSwitcher(0);
			}

			// An empty box goes back to history; any text shows suggestions for it. For example,
			// typing "ab" sets mSuggestWord to "ab" and switches to mode 2.
			@Override
			public void onEditClick() {
				mSuggestWord = mSearchBar.getText().toString();
				if(mSuggestWord.equals("")){
					viewSwitcher(1);
				}
				else
					viewSwitcher(2);
			}	
		});

		// Only rows of view type 0 are sections; taps on other row types do nothing. The collected
		// flag is only passed when logged in, and the result returns through REQUEST_FOR_DETAIL.
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(SearchActivity.this, "search_resultSectionClick");
				int type = parent.getAdapter().getItemViewType(position);
				if (type == 0) {
					Section item = (Section) parent.getAdapter().getItem(position);
					Intent in = new Intent(SearchActivity.this, DetailActivity.class);
					in.putExtra("section_id", item.pSectionId);
					if(App.isLogin()){
						in.putExtra("collect", mSectionResultAdapter.isCollected(item.pSectionId));
					}
					startActivityForResult(in, REQUEST_FOR_DETAIL);
				}}
			});
		mResultList.setOnTouchListener(new View.OnTouchListener(){
			// Direction 1 slides the result list down by mLabelCanHeight to reveal the labels and
			// hides the pinned bar. Direction -1 slides it back and shows the bar. The flag flips
			// only on a real change, so repeated moves in one direction do not restart the
			// animation. Every touch is consumed.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.d("slide direct"+mResultList.getDirect() );
				if(mResultList.getDirect()==1)
				{
					if(!isHasShowLabelList)
					{
						isHasShowLabelList =!isHasShowLabelList;
						ObjectAnimator.ofFloat(mPullListView, "translationY",mLabelCanHeight ).setDuration(300).start();	
						mPinnedBar.setVisibility(View.INVISIBLE);

					}					
				}
				else if(mResultList.getDirect()==-1)
				{
					if(isHasShowLabelList)
					{
						isHasShowLabelList  = !isHasShowLabelList;
						ObjectAnimator.ofFloat(mPullListView, "translationY",0 ).setDuration(300).start();	
						mPinnedBar.setVisibility(View.VISIBLE);

					}
				}
				mResultList.setIsLabelVisible(isHasShowLabelList);
				return true;
			}				
		});
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {				
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: 
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
					if(mPullListView.getLastVisiblePosition() == mPullListView.getCount() - 1){ 						
					} 
					// 列表回到顶部且标签栏可见时，交由外层拦截滑动
					if(mPullListView.getFirstVisiblePosition() == 0&&mPullListView.getScrollY() == 0){ 
						// Top 0 means the first row is fully visible, not just partly scrolled
						// into view.
						int top =mPullListView.getChildAt(0).getTop(); 
						LogUtils.d("test1",""+top);
						if(top == 0&&mLabelCantainer.getVisibility()==View.VISIBLE){
							mResultList.setIsIntercept(true);
						}
					}											
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 							
					break;
				}
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Adapter state 0 means no load is running. A page is requested when fewer than 3
				// rows remain below the visible ones. For example, total 20, first 12, visible 6
				// gives 2, which triggers a load. Setting state 1 first blocks repeat loads until
				// the response resets it, and state 3 stops paging.
				if (mSectionResultAdapter.getState() == 0 && totalItemCount != 0) {
					boolean bix = totalItemCount - firstVisibleItem - visibleItemCount < 3;
					boolean beny = mSectionResultAdapter.getCount() == 0;
					if (bix && !beny) {
						mSectionResultAdapter.setState(1);
						onLoadMore();
					}
				}
			}        
		});
	}

	/**
	 * Uses the tag "fragment", not the "frag"+index tags that autoRefresh closes.
	 */
	public void changeFragment(Fragment targetFragment){ 		
		mPinnedBar.setVisibility(View.INVISIBLE);
		getSupportFragmentManager() 
		.beginTransaction() 
		.replace(R.id.fl_child_frag, targetFragment, "fragment") 
		.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) 
		.commit(); 
	}

	/**
	 * The left button always closes the screen. The right button closes it only before any result
	 * has been shown; after that it returns to the results.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_bar_left_menu)
			finish();
		else if(v.getId() == R.id.title_bar_right_menu){
			if(mIsFirstClick)
			{
				mIsFirstClick=false;
				finish();					
			}
			else{
				mIsFirstClick=false;
				viewSwitcher(0);
			}				

		}
	}

	/**
	 * Passing true closes and rebuilds the filter fragments so they pick up the new keyword, while
	 * false only reloads with the current filters. The reload starts 500 ms later, after showing
	 * the spinner.
	 */
	public void autoRefresh(boolean isNeedUpdate) {
		if(isNeedUpdate){
			for(int i=0;i<fragmentList.size();i++){
				FragmentTool.closeFragment(getSupportFragmentManager(),  "frag" + i);
			}
			initFragment();
		}
		mPullListView.postDelayed(new Runnable() {
			@Override public void run() { refresh(); }
		}, 500);
	}

	/**
	 * Always restarts at page 1; loadData(false) then replaces the whole list.
	 */
	private void refresh() {
		showLoading(true);
		mRequestParam.curpage = 1;
		loadData(false);
	}

	/**
	 * The page is advanced before the request, and loadData's error path steps it back so the same
	 * page can be retried.
	 */
	public void onLoadMore() {
		mRequestParam.curpage ++;
		loadData(true);
	}

	private SectionBean mBean;
	/**
	 * Parameters are serialized when the request is built, so filter changes made while a request
	 * is pending only apply to the next one. A first-page response replaces the rows and either
	 * shows the no-data view or refills the labels and title. It then schedules message 51 for h.
	 */
	private void loadData(final boolean isNext) {
		GsonRequest<SectionBean> brq = new GsonRequest<SectionBean>("http://apiv25.example/v2/section/list", API.getParamsV25(getSearchParams())
				, SectionBean.class, new Response.Listener<SectionBean>() {

			@Override
			public void onResponse(SectionBean bean) {
				showLoading(false);
				mSectionResultAdapter.setState(0);
				if (bean != null && bean.isSuccess()) {
					if (isNext) {
						mSectionResultAdapter.append(bean.body.pSectionList);
					} 
					else {
						mSectionResultAdapter.clear();
						mSectionResultAdapter.append(bean.body.pSectionList);
						if(bean.body.pSectionList.size()==0)
						{
							mNodata.setVisibility(View.VISIBLE);
						}
						else
						{
							mNodata.setVisibility(View.GONE);
							mLabelAdapter.clear();
							mLabelAdapter.append(bean.body.pTagList);
							// The title string is formatted with the server's total section count,
							// not the number of rows loaded so far.
							CharSequence text  =  getString(R.string.search_rec_title,bean.body.pSectionCount);
							mSectionTitle.setText(text);
							if(mLabelAdapter.getCount()>0)
								mLabelCantainer.setVisibility(View.VISIBLE);
							else
								mLabelCantainer.setVisibility(View.GONE);
							// The one-second delay gives the label container time to lay out its
							// new items before h reads its height.
							h.sendEmptyMessageDelayed(51, 1*1000);
						}
					}

					if(bean!=null&&!bean.body.isHasNext()){
						// State 3 marks the last page, so onScroll stops requesting more.
						mSectionResultAdapter.setState(3);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showLoading(false);
				if (isNext) {
					mRequestParam.curpage--;
					mSectionResultAdapter.setState(0);
				}
				CmNotification.warnForNetworkDown();
			}
		});

		query(brq);
	}
	/**
	 * The result container is hidden while loading. Clearing the animation before starting it
	 * makes each call restart the spin from the beginning.
	 */
	public void showLoading(boolean isShow) { 

		if (isShow) { 
			mCantainer.setVisibility(View.INVISIBLE); 
			mLoadingIV.setVisibility(View.VISIBLE); 
			mLoadingIV.clearAnimation(); 
			mLoadingIV.startAnimation(mRotateAnim); 
		} else { 
			mCantainer.setVisibility(View.VISIBLE); 
			mLoadingIV.setVisibility(View.GONE); 
			mLoadingIV.clearAnimation(); 
		} 
	} 

	/**
	 * Builds the default query once and keeps two copies. mRequestParam is changed by filters,
	 * sorting and paging; mFinalParam stays a template that only the keyword changes, and each
	 * fragment gets a clone of it.
	 */
	private void initParams() {
		Params.SectionList mParam = new Params.SectionList();
		mParam.city_id = App.getCurCityId();
		mParam.access_token = App.getConfig().getUserToken();
		mParam.tag_id ="";
		mParam.group_id ="";
		mParam.curlat = App.getCurLat();
		mParam.curlng = App.getCurLng();
		mParam.curpage = 1;
		mParam.perpage = CmConstant.PERPAGE;
		mParam.sortway = "time";
		mParam.cat_type = "search";
		mParam.keyword = "";
		mRequestParam = mParam.clone();
		mFinalParam = mParam.clone();
	}

	/**
	 * Area and tag ids combine into tag_id, and values of 0 or -1 count as unset. With area 12 and
	 * tag 7 the result is "12,7", area 12 alone gives "12", and tag 7 alone gives "7". group_id is
	 * always sent, as "0" when no group is chosen.
	 */
	private String getSearchParams() {
		if(local_areaid>0 && local_tagid > 0)
			mRequestParam.tag_id=local_areaid+","+local_tagid;
		else if(local_areaid>0 && local_tagid <= 0)
			mRequestParam.tag_id=""+local_areaid;
		else if(local_areaid<=0 && local_tagid > 0)
			mRequestParam.tag_id=""+local_tagid;
		else mRequestParam.tag_id ="";

		mRequestParam.group_id=""+local_groupid;

		return new Gson().toJson(mRequestParam, Params.SectionList.class);
	}

	private SectionListAdapter mSectionResultAdapter;
	private ListView mPullListView;
	private LinearLayout mNodata;
	private Params.SectionList mRequestParam ,mFinalParam;
	private Animation mRotateAnim;

	/**
	 * 0 means never chosen and -1 means an "all" option was chosen; getSearchParams treats both
	 * the same.
	 */
	private int local_areaid=0, local_tagid=0, local_groupid=0;
	/**
	 * The pinned bar is shown again even on cancel, but only a confirmed choice changes ids and
	 * reloads. With the four fragments from initFragment, index is 1: the group and tag text goes
	 * to item 0, area to item 1, and sort to item 2.
	 */
	@Override public void refreshByFilter(int type, Tag tag, boolean isCancel) {
		mPinnedBar.setVisibility(View.VISIBLE);

		if(!isCancel) { 

			int index;
			if(fragmentList.size()==3)
				index = 0;
			else
				index=1;

			switch (type) {
			case 1:
				if(tag == null) {
					mPinnedBar.setItemText(0, "全部"); 
					local_groupid = 0;
					local_tagid=-1;
				} else {
					mPinnedBar.setItemText(0, tag.pTagName);
					local_groupid = tag.pGroupId;
					local_tagid= tag.pTagId;
				}
				autoRefresh(false);
				break;
			case 2:
				mPinnedBar.setItemText(index+1, tag.pTagName); 
				// The sort name is looked up by the tag id. Sorting by distance with no location
				// shows the GPS dialog instead of reloading, but the new sortway stays in
				// mRequestParam for the next load.
				mRequestParam.sortway = CmConstant.SORTWAY[ tag.pTagId ];
				if(mRequestParam.sortway.equals("distance") && App.getLocationWatcher().getLocation() == null) {
					CityManager.showGpsDialog(this);
				} else {
					autoRefresh(false);
				} 
				break; 
			case 5:
				// Choosing the "全城" item clears the area filter with -1 rather than sending an
				// area id.
				if(tag.pTagName.equals("全城"))
				{
					mPinnedBar.setItemText(index,"全城" ); 
					local_groupid=0;
					local_areaid= -1;
				}else
				{
					mPinnedBar.setItemText(index, tag.pTagName); 
					local_groupid=0;
					local_areaid= tag.pTagId;
				}					

				autoRefresh(false);
				break;
			default:
				break;
			} 	

		}
	}

	/**
	 * Logged-in users send the new like state to the server; the callback writes the opposite of
	 * the reported state into the adapter. Anyone else gets the login popup.
	 */
	@Override
	public void onLikeClick(boolean state, int sectionId) {
		if(App.isLogin()) 
			APIManager.collectState(this,sectionId, state, new CmInterface.onLikeStateListener() {
				@Override
				public void onLikeStateChanged(int sectionId, boolean stat) {
					mSectionResultAdapter.updateLike(sectionId, !stat);
				}
			});
		else
			CmDialog.loginPop(this);
	}

	/**
	 * Height of the label container as measured by h; the touch listener slides the list by this
	 * amount.
	 */
	private int mLabelCanHeight;
	private boolean isHasShowLabelList =true;
	/**
	 * Handles message 51 from loadData. It jumps to the first row, then either slides the list
	 * below the visible labels with interception on, or resets it to 0 with interception off.
	 * Without labels, the pinned bar is shown only when at least 10 rows are loaded.
	 */
	private Handler h = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 51)
			{
				mPullListView.setSelection(0);
				if(mLabelCantainer.getVisibility()==View.VISIBLE)
				{
					mLabelCanHeight = mLabelCantainer.getHeight();
					ObjectAnimator.ofFloat(mPullListView, "translationY",mLabelCanHeight ).setDuration(300).start();	
					isHasShowLabelList=true;
					mResultList.setIsLabelVisible(isHasShowLabelList);
					mResultList.setIsIntercept(isHasShowLabelList);
					mPinnedBar.setVisibility(View.INVISIBLE);
				}
				else
				{				
					ObjectAnimator.ofFloat(mPullListView, "translationY",0 ).setDuration(300).start();	
					isHasShowLabelList=false;
					mResultList.setIsLabelVisible(isHasShowLabelList);
					mResultList.setIsIntercept(isHasShowLabelList);
					if(mSectionResultAdapter.getCount()>=10)
						mPinnedBar.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	});

	//search suggest begin
	private String mSuggestWord;
	/**
	 * Suggestions are scoped to the current city and the text typed so far. Errors are only
	 * logged, so the previous list stays on screen.
	 */
	private void getSuggest() {
		Params.SearchOtherParam param = new Params.SearchOtherParam();
		param.city_id = App.getCurCityId();
		param.keyword = mSuggestWord;
		GsonRequest<SearchSuggestBean> brq = new GsonRequest<SearchSuggestBean> ("http://apiv25.example/v2/search/suggest",
				API.getParamsV25(new Gson().toJson(param,Params.SearchOtherParam.class)),SearchSuggestBean.class,
				new Response.Listener<SearchSuggestBean>(){
			@Override public void onResponse(SearchSuggestBean bean) {
				LogUtils.d("nowTime3:"+System.currentTimeMillis());
				// With suggestions, the list is shown. With none but a positive search count, the
				// message with that count is shown instead. With a count of zero, the list is
				// hidden and the message text is cleared.
				if(bean.body.getSuggestList().size()>0){
					mSuggestLv.setVisibility(View.VISIBLE);
					mNoSuggestTv.setVisibility(View.GONE);
					mSuggestAdapter.clearAppend(bean.body.getSuggestList(),mSuggestWord);}
				else if (bean.body.pSearchCount>0){
					mNoSuggestTv.setVisibility(View.VISIBLE);
					mSuggestLv.setVisibility(View.GONE);
					CharSequence text  =  getString(R.string.search_no_suggest,mSuggestWord,bean.body.pSearchCount);
					mNoSuggestTv.setText(text);
				}
				else if(bean.body.pSearchCount == 0)
				{
					mSuggestLv.setVisibility(View.GONE);
					mNoSuggestTv.setText("");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.d("nowTime3error:"+System.currentTimeMillis());				
			}
		});
		query(brq);

	}

	/**
	 * A missing "sid" extra defaults to 0 and a missing "collected" extra to false; the like state
	 * only changes while the result list is visible.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_FOR_DETAIL && resultCode == RESULT_OK) {
			boolean stat = data.getBooleanExtra("collected", false);
			int sid = data.getIntExtra("sid", 0);

			if(mPullListView.getVisibility() == View.VISIBLE) {
				mSectionResultAdapter.updateLike(sid, stat);
			} else if(mPullListView.getVisibility() == View.VISIBLE){
				mSectionResultAdapter.updateLike(sid, stat);
			}
		}
	} 
	// hot key begin
	private ArrayList<String> mHotKeyData = new ArrayList<String>();
	/**
	 * Hot keys are laid out once; later calls do nothing.
	 */
	private boolean isFristTime = true;
	private boolean isHasTags =true;//是否还有热门标签
	/**
	 * The response replaces the stored hot keys, and layout runs only when at least one arrived.
	 * Errors are ignored, so the panel stays empty.
	 */
	private void getHotKey() {
		Params.SearchOtherParam param = new Params.SearchOtherParam();
		param.city_id = App.getCurCityId();
		GsonRequest<SearchHotKeyBean> brq = new GsonRequest<SearchHotKeyBean> ("http://apiv25.example/v2/search/hotkey",
				API.getParamsV25(new Gson().toJson(param,Params.SearchOtherParam.class)),SearchHotKeyBean.class,
				new Response.Listener<SearchHotKeyBean>(){
			@Override
			public void onResponse(SearchHotKeyBean bean) {
				mHotKeyData.clear();
				mHotKeyData.addAll(bean.body.getHotKeysList());
				if(mHotKeyData.size()>0)
					layoutHotKeys(true);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
		});
		query(brq);
	}
	private boolean  mIsFirstClick = true;

	/**
	 * Wraps hot keys into rows. Each width is the text width plus padding; an item joins the row
	 * if it is narrower than the space left, otherwise it starts a new row. For example, with 600
	 * px and a 170 px item, 400 is left; a 380 px item fits, leaving -10, so the next item starts
	 * a fresh row. Each row's last item loses its right margin. The container must already be
	 * measured.
	 */
	public void layoutHotKeys(boolean hasFocus) {
		if (hasFocus && isFristTime&&isHasTags) {
			isFristTime = false;
			// 去掉内边距后的可用宽度
			int containerWidth = mHotLL.getMeasuredWidth() - mHotLL.getPaddingLeft() - mHotLL.getPaddingRight();
			LayoutInflater inflater = getLayoutInflater();
			// 测量实际item长度所用的画笔
			Paint paint = new Paint();
			// 加载自定义的item布局
			TextView textView = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
			// 测量textview内部空间的宽度
			int itemPadding = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
			// 布局所用的参数
			LinearLayout.LayoutParams itemTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemTextParams.setMargins(0, 0, itemMargins, 0);
			// 为画笔设置字体大小
			paint.setTextSize(textView.getTextSize());
			// 首先需要向第一个LinearLayout填充textview
			LinearLayout tempLayout = new LinearLayout(this);
			LinearLayout.LayoutParams tempLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tempLayout.setLayoutParams(tempLayoutParams);
			tempLayout.setOrientation(LinearLayout.HORIZONTAL);
			mHotLL.addView(tempLayout);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lineParams.setMargins(0, lineMargins, 0, 0);

			// 下面开始测量要add多少个LinearLayout
			int remainWidth = containerWidth;
			for (int i = 0; i < mHotKeyData.size(); i++) {
				String itemString = mHotKeyData.get(i);
				float itemWidth = paint.measureText(itemString) + itemPadding;
				if (remainWidth > itemWidth) {//在同一个linearlayout中添加
					addItemView(inflater, tempLayout, itemTextParams, itemString,i);
				} else {//扩展一个新的linearlayout
					resetTextViewMarginsRight(tempLayout);
					tempLayout = new LinearLayout(this);
					tempLayout.setLayoutParams(lineParams);
					tempLayout.setOrientation(LinearLayout.HORIZONTAL);
					addItemView(inflater, tempLayout, itemTextParams, itemString, i);
					mHotLL.addView(tempLayout);
					remainWidth = containerWidth;
				}
				remainWidth = (int) (remainWidth - itemWidth + 0.5F) - itemMargins;
			}
			resetTextViewMarginsRight(tempLayout);
		}
	}
	private SearchHistoryAdapter mHistoryAdapter;

	/**
	 * 删除历史纪录
	 */
	private void deleteItemByKey(String searchhistory){
		// Checks the five slots in order and deletes only the first exact match, then compacts the
		// rest so no gap is left.
		String history;
		for(int i=0;i<5;i++){
			history= WAPreferences.readPreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+i);
			if(searchhistory.equals(history))
			{
				WAPreferences.deletePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+i);
				resetHistory();
				break;
			}
		}
	}

	/**
	 * History is compacted first, so the first empty slot marks the end. A new keyword is written
	 * there. A repeated keyword is deleted, the slots compacted, and the keyword rewritten at the
	 * end: [a,b,c] searching b gives [a,c,b]. With all five slots full and no match, slot 0, the
	 * oldest, is dropped and the keyword goes into slot 4.
	 */
	private void addSearchHistory(String searchhistory){
		String history;
		boolean flag = false;
		resetHistory();
		for(int i=0;i<5;i++){
			history = WAPreferences.readPreference(this,SEARCH_HISTORY,SEARCH_SP_PATH+i);
			if(("").equals(history)){
				WAPreferences.writePreference(this,  SEARCH_HISTORY, SEARCH_SP_PATH+i, searchhistory);
				break;
			}
			boolean allFlag = false;
			if(searchhistory.equals(history)){
				WAPreferences.deletePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+i);
				resetHistory();
				for(int j=0;j<5;j++){
					history = WAPreferences.readPreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+j);
					if(("").equals(history)){
						WAPreferences.writePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+j, searchhistory);
						allFlag = true;
						break;
					}
				}
			}
			if(allFlag)
				break;
			if(i==4)
				flag = true;
		}
		if(flag)
		{
			WAPreferences.deletePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+0);
			resetHistory();
			WAPreferences.writePreference(this,  SEARCH_HISTORY, SEARCH_SP_PATH+4, searchhistory);
		}

	}
	/**
	 * 清除空节点数据
	 */
	private void resetHistory(){
		// Rewrites non-empty slots into consecutive slots from 0. For example, [a,"",c,"",e]
		// becomes [a,c,e,"",""]. The write index never passes the read index, so no slot is
		// overwritten before it is read.
		String history;
		int count =0;
		for(int i=0;i<5;i++){
			history= WAPreferences.readPreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+i);
			WAPreferences.deletePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+i);
			if(!("").equals(history)){
				WAPreferences.writePreference(this, SEARCH_HISTORY, SEARCH_SP_PATH+count, history);
				count++;
			}
		}
	}

	//generate history list  
	private void refreshSearchList(){
		// Reads slot 4 down to slot 0 so the newest keyword is listed first, and hides the history
		// header when nothing is stored.
		mHistoryAdapter.clear();
		mHistoryAdapter.notifyDataSetChanged();
		String temp;
		for(int j =4;j>=0;j--){
			temp = WAPreferences.readPreference(this,SEARCH_HISTORY, SEARCH_SP_PATH+j);
			if(temp!=null && !temp.equals("")){
				mHistoryAdapter.add(temp);
			}	
		}
		mHistoryAdapter.notifyDataSetChanged();
		if(mHistoryAdapter.getCount()>0)
			mHistoryBar.setVisibility(View.VISIBLE);
		else
			mHistoryBar.setVisibility(View.GONE);
	}

	/**
	 * Replaces the params of the row's last item with margin-free ones, so a row never ends with a
	 * trailing itemMargins gap. The row must hold at least one item.
	 */
	private void resetTextViewMarginsRight(ViewGroup tempLayout){
		TextView tempTextView = (TextView) tempLayout.getChildAt(tempLayout.getChildCount() - 1);
		LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tempTextView.setLayoutParams(tempParams);
	}

	/**
	 * The item's id is its index in mHotKeyData. Tapping it runs a result search for its text.
	 */
	private void addItemView(LayoutInflater inflater, ViewGroup tempLayout, ViewGroup.LayoutParams itemTextParams, final String text, int id) {
		final TextView tvItem = (TextView) inflater.inflate(R.layout.item_textview_hotkey, null);
		tvItem.setId(id);
		tvItem.setText(text);
		tvItem.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mKeyWord = tvItem.getText().toString();
				viewSwitcher(0);
			}
		});
		tempLayout.addView(tvItem, itemTextParams);
	}
}
