/*
 * Shows a paged, pull-to-refresh list of users for the section id passed in the intent extra
 * "SectionId". Each load serializes param to JSON and posts it through query. The response
 * listener either replaces or appends the adapter's rows, depending on whether the load was a
 * refresh or a load-more. Adapter state coordinates the paging: 0 is idle, 1 is loading, 3 is no
 * more data. Scrolling near the end starts a load only in state 0. A full-screen overlay (spinner
 * or retry button) replaces the list while it is empty.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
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
import com.galrovia.main.adapter.CollectorAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.SectionCollectorBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class CollectorsActivity extends BaseActivity implements View.OnClickListener{
    private CollectorAdapter mAdapter;
    private PullToRefreshListView mPullListView;
    private SectionCollectorBean mBean;
    private ImageView mIvLoading;
    private Animation mRotateAnim;
    private RelativeLayout mRefreshCon;
    private LinearLayout mRefreshBtnLL;
    private Params.ParamCommon param;
    private boolean mIsShow;
    private int mSectionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRotateAnim = Helper.getAnimation(this);
        setContentView(R.layout.collectors);
        initView();
    }
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    private void initView() {
        mPullListView = (PullToRefreshListView) findViewById(R.id.lv_collectots);
        mRefreshCon = (RelativeLayout)findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView)findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        initTitle();
        initData();
        setListener();
        autoRefresh();
    }
    private void initTitle() {
    	 TextView title=(TextView)findViewById(R.id.tv_middle_title);
		 title.setText(getResources().getString(R.string.frag_collectors_title_user));
		 TextView imageButton=(TextView)findViewById(R.id.tv_left_icon);
	     imageButton.setBackgroundResource(R.drawable.back_icon);
    }
    private void initData() {
    	if(getIntent()!=null){
    		// Must run before initParam, which copies mSectionId into the request parameters.
    		mSectionId = getIntent().getExtras().getInt("SectionId");
    	}
        initParam();
        mBean = new SectionCollectorBean();
        mBean.body = new SectionCollectorBean.Body();
        // The adapter starts on an empty body; responses are added later through append or clear.
        mAdapter = new CollectorAdapter(this, mBean.body);
        mPullListView.setAdapter(mAdapter);
    }
    private void setListener() {
    	findViewById(R.id.tv_refresh_btn).setOnClickListener(this);
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            
	            @Override
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	            		long arg3) {
	            	MobclickAgent.onEvent(CollectorsActivity.this, "collectorsList_Click");
	            	// The item at the clicked position is cast to CMUser, and its pUID opens that
	            	// user's center.
	            	CMUser cmUser = (CMUser) arg0.getAdapter().getItem(arg2);
	                Helper.cmJumpUserCenter(CollectorsActivity.this,null, cmUser.pUID);
	            }
	        });
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean wether) {
            }

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }
        });
        mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView paramAbsListView,
					int paramInt) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 状态 0：空闲，1：加载中
				if (mAdapter.getState() == 0 
						&& totalItemCount != 0) {
					// Fewer than three rows left below the view counts as the end. For example,
					// with total 20, first 10 and visible 8, 20-10-8=2 is less than 3, so the next
					// page is requested.
					boolean arriveEnd = false;
					if(totalItemCount - firstVisibleItem - visibleItemCount < 3)
						arriveEnd = true;
                	
                	boolean isEmpty = (mAdapter.getCount() == 0);
                	if (arriveEnd && !isEmpty) {
                		// Setting state 1 before the request stops later scroll events from
                		// sending duplicate loads until a callback resets the state to 0.
                		mAdapter.setState(1);
                		onLoadMore();
                    }
				}
			}
    	});
    }
    public void autoRefresh() {
    	// If rows already exist, the list enters its refreshing state after 500 ms. Otherwise the
    	// full-screen spinner shows and page 1 loads.
    	if(mAdapter.getCount() > 0) {
    		mPullListView.postDelayed(new Runnable() {
				public void run() {
					mPullListView.setRefreshing(true);
				}
			}, 500);
    	} else {
    		showLoading(true);
    		param.curpage = 1;
    		loadData(false);
    	}
	}
    protected void refresh() {
    	param.curpage = 1;
		loadData(false);
	}
	public void onLoadMore() {
		// The page number is advanced before the request, and the error handler steps it back so a
		// retry asks for the same page.
		param.curpage ++;
		loadData(true);
	}
	private String getRequestParams() {
		Gson gson = new Gson();
		// The whole ParamCommon object is sent as JSON, which API.getParamsV25 then wraps.
		return gson.toJson(param);
	}
	private void initParam(){
		param = new Params.ParamCommon();
		param.curpage = 1;
		param.access_token = App.getConfig().getUserToken();
		param.section_id = mSectionId;
		param.perpage = CmConstant.PERPAGE;
	}
	
	private void loadData(final boolean isMore) {
		query(new GsonRequest<SectionCollectorBean>("https://apiv25.backend.example/v2/section/favoriteuserlist", API.getParamsV25(getRequestParams()) ,SectionCollectorBean.class, new Response.Listener<SectionCollectorBean>() {
			@Override
			public void onResponse(SectionCollectorBean retBean) {
				// Both callbacks end the pull indicator and return the adapter to idle, so paging
				// can resume.
				mPullListView.onRefreshComplete();
				mAdapter.setState(0);
				if(mIsShow)
					showLoading(false);
				if (retBean != null && retBean.isSuccess()) {
					if(isMore)
						mAdapter.append(retBean);
					else{
						// A refresh (isMore false) replaces all rows rather than adding to them.
						mAdapter.clear();
						mAdapter.append(retBean);
					}
				}
				// 没有更多数据
				if (retBean != null && retBean.isSuccess() && !retBean.body.isHasNext())
					mAdapter.setState(3);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mPullListView.onRefreshComplete();
				mAdapter.setState(0);
				// Undoes the increment made in onLoadMore.
				if(isMore)
					param.curpage --;
				if(mIsShow)
					showLoading(false);
				showRefresh();
			}
		}));
	}
	
	/**
	 * With rows on screen, only a network warning appears. An empty list instead shows the overlay
	 * with the retry button and no spinner.
	 */
	protected void showRefresh() {
		if(mAdapter.getCount() > 0) {
			CmNotification.warnForNetworkDown();
		} else {
			mRefreshCon.setVisibility(View.VISIBLE); 
	        mIvLoading.setVisibility(View.GONE); 
	        mRefreshBtnLL.setVisibility(View.VISIBLE); 
		}
	}
	/**
	 * mIsShow records that the overlay is up, so the callbacks hide it only then. clearAnimation
	 * before startAnimation restarts the rotation from the beginning.
	 */
	public void showLoading (boolean showLoading){
	    if (showLoading)
	    {
	    	mIsShow = true;
	    	mRefreshCon.setVisibility(View.VISIBLE); 
	        mIvLoading.setVisibility(View.VISIBLE); 
	        mRefreshBtnLL.setVisibility(View.GONE); 
	        mIvLoading.clearAnimation(); 
	        mIvLoading.startAnimation(mRotateAnim);
	    }
	    else{
	    	mIsShow = false;
	    	mIvLoading.clearAnimation(); 
	        mRefreshCon.setVisibility(View.GONE); 
	        mIvLoading.setVisibility(View.GONE); 
	        mRefreshBtnLL.setVisibility(View.VISIBLE);
	    }
	}
	
	@Override
	public void onClick(View v) {
		if(v!= null)
			switch (v.getId()) {
			case R.id.tv_refresh_btn:
				// The retry button goes through autoRefresh. On an empty list that means the
				// spinner and a fresh page-1 load.
				autoRefresh();
				break;
			}
	}
}
