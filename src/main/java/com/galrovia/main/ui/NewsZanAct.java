/*
 * Shows one of three paged notice lists (praise, comment or fans), chosen by the "news_from"
 * intent extra, which sets the title, background, request message type and empty-state text. Data
 * comes from a POST query built from the serialized mParam. A full refresh resets the page number
 * to 1 and replaces the adapter contents, while scrolling near the end bumps the page number and
 * appends. The adapter's state value gates paging: scroll loading only starts at state 0 and marks
 * state 1, responses reset it to 0, and a response without a next page sets 3, which stops further
 * scroll loads until a refresh succeeds.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.galrovia.main.adapter.NewsZanCommentAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.NoticeBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

public class NewsZanAct extends BaseActivity implements View.OnClickListener{
	public static final int ZAN = 0;
	public static final int COMMENT = 1;
	public static final int FANS = 2;
	private PullToRefreshListView mList; 
	private Animation mRotateAnim;
	private Params.NewsParam mParam;
	private NoticeBean mBackup;
	private NewsZanCommentAdapter mAdapter;
	private LinearLayout mNoData;
	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;
	private TextView mRefreshBtn;
	/**
	 * True only while the full-screen spinner is up, so that responses hide it only when it was
	 * actually shown.
	 */
	private boolean mIsShow;
	private boolean isFirstIn = true;
	private boolean isDataInvalid = false;
	/**
	 * Holds ZAN, COMMENT or FANS; ZAN is the default when the extra is absent.
	 */
	private int mFrom;
	private TextView mTvNoData;
	private TextView mTvMiddleTitle;
	private RelativeLayout mRlNewsZanMain;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_zan_main);
				
		if (getIntent() != null){
			mFrom = getIntent().getIntExtra("news_from", ZAN);
		}
		
		mRotateAnim = Helper.getAnimation(NewsZanAct.this);
		// The adapter must exist before initView, because intiParams may call setmIsFans on it and
		// initData attaches it to the list.
		mAdapter = new NewsZanCommentAdapter(NewsZanAct.this);
		
		initView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if (isDataInvalid){
			autoRefresh();
			isDataInvalid = false;
		}
	}
	
	private void initView(){
		mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
        mList = (PullToRefreshListView) findViewById(R.id.list);
        mNoData = (LinearLayout) findViewById(R.id.ll_news_no_data);
        mTvNoData = (TextView) findViewById(R.id.tv_news_no_data);
        mTvMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
        mRlNewsZanMain = (RelativeLayout) findViewById(R.id.rl_news_zan_main);
        
        initActionBar();
        initData();
	}
	
	private void initActionBar() {
		if (mFrom == ZAN) {
			mTvMiddleTitle.setText(getResources().getString(R.string.won_praise));
			mRlNewsZanMain.setBackgroundColor(getResources().getColor(R.color.common_bg_grey));
		} else if (mFrom == COMMENT) {
			mTvMiddleTitle.setText(getResources().getString(R.string.article_detail_discuss));
			mRlNewsZanMain.setBackgroundColor(getResources().getColor(R.color.common_bg_grey));
		} else if (mFrom == FANS) {
			mTvMiddleTitle.setText(getResources().getString(R.string.residemenu_fans));
			mRlNewsZanMain.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	private void initData(){
		// Params are built first because autoRefresh below reads and writes mParam.curpage.
		intiParams();
		addCusHeader();
		mList.setAdapter(mAdapter);
		setListener();
		
		// On the first pass isFirstIn is true, so the first page is always requested from here.
		if (isFirstIn || isDataInvalid){
			autoRefresh();
			isFirstIn = false;
			isDataInvalid = false;
		}
	}
	
	private void addCusHeader() {
		View header = LayoutInflater.from(NewsZanAct.this).inflate(
				R.layout.empty_header_7, null, false);
		mList.getRefreshableView().addHeaderView(header);
	}

	private void setListener(){
		mRefreshBtn.setOnClickListener(this);
		findViewById(R.id.rl_left_bar).setOnClickListener(this);
		
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//仅在普通状态下自动加载更多
				if (mAdapter.getState() != 0) {
					return;
				}
				
				//listview无item不做loadMore
				if (totalItemCount == 0) {
					return;
				}
				
				// Starts loading when fewer than three rows remain below the visible ones, e.g.
				// total 20, first 15, visible 4 gives 1, which is under 3.
				boolean endIsShow = totalItemCount - firstVisibleItem - visibleItemCount < 3;
				boolean currentHasNoData = (mAdapter.getCount() == 0);
				if (endIsShow && !currentHasNoData){
					// Marking state 1 before the request stops the next scroll callbacks from
					// firing a second request for the same page.
					mAdapter.setState(1);
					onLoadMore();
				}
			}
		});
		
		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullbeforeRefresh(
					PullToRefreshBase<ListView> refreshView, boolean isOver) {
			}
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_refresh_btn: //重试执行
			autoRefresh();
			break;
		
		case R.id.rl_left_bar: //返回按钮
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	public void autoRefresh() {
		// With rows already shown, the pull header is opened after 500 ms so the registered
		// refresh listener reloads via refresh(). With no rows, the full-screen spinner is shown
		// and page 1 is requested directly.
		if (mAdapter.getCount() > 0){
			mList.postDelayed(new Runnable() {
				public void run() {
					mList.setRefreshing(true);
				}
			}, 500L);
		}
		else{
			showLoading(true);
			mParam.curpage = 1;
			loadData(false);
		}
	}
	
	private void refresh(){
		mParam.curpage = 1;
		loadData(false);
	}

	public void onLoadMore(){
		// The page number is advanced before the request, and the error path steps it back.
		mParam.curpage = mParam.curpage + 1;
		loadData(true);
	}
	
	//加载下一页时为true,否则false:直接刷新
	private void loadData(final boolean isNext){	
		query(new GsonRequest<NoticeBean>("https://api.example/v2/message/list", API.getParamsV25(getRequestParams()), NoticeBean.class,
				new Response.Listener<NoticeBean>() {
					@Override
					public void onResponse(NoticeBean bean) {
						mList.onRefreshComplete();
						if (mIsShow) showLoading(false);
						
						// The state is reset for every response, including ones that are not
						// successful, so scroll loading can resume.
						mAdapter.setState(0);
						
						if (bean != null && bean.isSuccess()) {
							if (isNext) {
								mAdapter.append(bean);
							} else {
								mAdapter.clear();
								mAdapter.append(bean);
								updateUI();
							}
							
							// When there is no next page, state 3 blocks onScroll from requesting
							// more.
							if (!bean.body.isHasNext()) {
								mAdapter.setState(3);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mList.onRefreshComplete();
						if (mIsShow) showLoading(false);
						
						if (isNext) {
							// Undoes the increment from onLoadMore, so a failed page 3 returns
							// curpage to 2 and the next scroll asks for page 3 again.
							mParam.curpage = mParam.curpage - 1;
							mAdapter.setState(0);
						}
						
						showRefresh();
					}
				}));
	}
	
	protected void showRefresh() {
		// When rows are already visible, a network warning is shown and the list is kept.
		// Otherwise the retry button replaces the empty area.
		if (mAdapter.getCount() > 0){
			CmNotification.warnForNetworkDown();
		}
		else{
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}
	
	public void showLoading(boolean isShow){
		if (isShow){		
			mIsShow = true;
			// INVISIBLE rather than GONE keeps the list's layout space while the spinner overlay
			// shows.
			mList.setVisibility(View.INVISIBLE);
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			// Clearing first restarts the rotation from the beginning if loading is shown again
			// while it is still running.
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		}
		else{
			mIsShow = false;
			mIvLoading.clearAnimation();
			mList.setVisibility(View.VISIBLE);
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}
	
	public String getRequestParams() {
		Gson gson = new Gson();
		// The whole parameter object, including the current page, becomes the JSON payload that
		// API.getParamsV25 wraps.
		return gson.toJson(mParam);
	}
	
	private void intiParams(){
		mParam = new Params.NewsParam();
		mParam.access_token = App.getConfig().getUserToken();
		mParam.city_id = App.getCurCityId();
		mParam.curpage = 1;
		// read_status and message_type are sent as given. The message type is picked per source,
		// and the fans source also switches the adapter to fans mode.
		mParam.perpage = CmConstant.PERPAGE;
		mParam.read_status = -1;
		if (mFrom == ZAN) {
			mParam.message_type = 4;
		} else if (mFrom == COMMENT) {
			mParam.message_type = 3;
		} else if (mFrom == FANS) {
			mParam.message_type = 5;
			mAdapter.setmIsFans(true);
		}
	}
	
	protected void updateUI() {
		// The empty-state icon and text are chosen by source, and the panel is hidden again once
		// rows exist.
		if (mAdapter.getCount() <= 0) {
			// 无数据，提示无数据
			if (mFrom == ZAN) {
				mTvNoData.setText(getResources().getString(R.string.news_no_zan));
				mTvNoData.setCompoundDrawables(null,
						Helper.getTextViewIcon(NewsZanAct.this, R.drawable.news_huozan_nodata), null,
							null);
			} else if (mFrom == COMMENT) {
				mTvNoData.setText(getResources().getString(R.string.news_no_comment));
				mTvNoData.setCompoundDrawables(null,
						Helper.getTextViewIcon(NewsZanAct.this, R.drawable.news_comment_nodata), null,
							null);
			} else if (mFrom == FANS) {
				mTvNoData.setText(getResources().getString(R.string.news_no_fans));
				mTvNoData.setCompoundDrawables(null,
						Helper.getTextViewIcon(NewsZanAct.this, R.drawable.news_fans_nodata), null,
							null);
			}
			mNoData.setVisibility(View.VISIBLE);
		} else {
			mNoData.setVisibility(View.GONE);
		}
	}
	
	private File getCacheFile() {
		// Each source gets its own file, e.g. FANS gives "noticebean_notice2.data", so the lists
		// do not overwrite one another.
		return new File(getCacheDir(), String.format("noticebean_%s.data", "notice" + mFrom));
	}

	private void saveState(){
		// Writes only when a backup bean is held, and skips the write when mBackup is null.
		if (mBackup != null){
			Helper.write(getCacheFile(), mBackup);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Runs after super.onDestroy, using the cache directory, which is still reachable from the
		// context.
		saveState();
	}
}
