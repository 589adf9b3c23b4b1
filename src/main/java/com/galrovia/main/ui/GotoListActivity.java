/*
 * Loads and shows a paged list of the comments left on one user's profile, with three tabs that
 * filter all, liked or disliked comments. onCreate reads the profile id, builds an empty bean and
 * adapter, and wires the views. Each onResume starts a delayed pull-to-refresh, whose listener
 * calls refresh to request page one. getCommentData reads mRequestPage, mCommentType and mUid
 * through initParams when the request is built. Its response handler stores the new body, copies
 * the two counts, redraws the header through updateUI, and then clears or extends the adapter.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.GotoListNoDeleteAdapter;
import com.galrovia.main.utils.API;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.GotoBean;
import com.galrovia.main.pojo.NoResultBean;
import com.galrovia.main.utils.App;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 为他论足页面
 */
public class GotoListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Holds the body from the latest successful response. onItemClick indexes its item list, so it
	 * has to match what the adapter shows.
	 */
	private GotoBean mBean;
	private LinearLayout mPinnedBar;
	private LinearLayout mPinnedGoto, mPinnedSmile, mPinnedCry;
	private PullToRefreshListView mPullListView;
	private RelativeLayout mLayoutTop;
	
	private LinearLayout mNoGoto;
	
	/**
	 * Copied from each successful response. updateUI derives the total and the empty state from
	 * these two counts.
	 */
	private int mSmileCount;
	private int mCryCount;
	
	/**
	 * One-based page number sent as curpage. refresh resets it to 1 and onLoadMore advances it,
	 * but the tab clicks keep whatever value it already holds.
	 */
	private int mRequestPage = 1;
	
	private GotoListNoDeleteAdapter mAdapter;
	
	/**
	 * Sent as comment_id by deleteParams when dropComment builds its request.
	 */
	private int mCommentId;;
	
	/**
	 * 被查看的用户
	 */
	private String mUid;
	/**
	 * 评论类型
	 */
	private String mCommentType=COMMENT_TYPE_ALL;
	/**
	 * 类型：全部
	 */
	private static final String COMMENT_TYPE_ALL="-1";
	/**
	 * 类型：赞
	 */
	private static final String COMMENT_TYPE_LIKE="1";
	/**
	 * 类型：踩
	 */
	private static final String COMMENT_TYPE_UNLIKE="2";
	
	private TextView mLeftBtn;
	/**
	 * 请求码常量
	 */
	private static final int REQUESTCODE_CATEGORY=0;
	/**
	 * 请求码常量
	 */
	private static final int REQUESTCODE_SORT=1;
	
	private TextView mSeperator1, mSeperator2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goto_frag);
		// This id is sent as other_uid on every list request, and it is null when the launching
		// intent lacks the extra.
		mUid = getIntent().getStringExtra("profile_id");
		
		
		
		// The bean and its body are created before the adapter, so the adapter gets a non-null
		// body to bind to until the first response arrives.
		mBean = new GotoBean();
		mBean.body = new GotoBean.Body();
		mAdapter = new GotoListNoDeleteAdapter(this, mBean.body);
		initView();
		initTop();
		setListener();
		mPullListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化Views
	 */
	private void initView() {
		mLayoutTop = (RelativeLayout) findViewById(R.id.layout_top);
		
		mPinnedBar = (LinearLayout) findViewById(R.id.ll_pinedbar);
		mPinnedGoto = (LinearLayout) findViewById(R.id.ll_goto);
		mPinnedSmile = (LinearLayout) findViewById(R.id.ll_smile);
		mPinnedCry = (LinearLayout) findViewById(R.id.ll_cry);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.list);
		mSeperator1 = (TextView) findViewById(R.id.tv_seperator1);
		mSeperator2 = (TextView) findViewById(R.id.tv_seperator2);
		mLeftBtn = (TextView) findViewById(R.id.tv_left_icon);
		mLeftBtn.setBackgroundResource(R.drawable.back_icon);
		
		mNoGoto =  (LinearLayout) findViewById(R.id.ll_no_goto);
	}

	/**
	 * 初始化Top Bar
	 */
	private void initTop() {
		TextView title = (TextView) findViewById(R.id.tv_middle_title);
		title.setText(this.getResources().getString(R.string.frag_goto_title));
	}

	/**
	 * 为Views准备监听器
	 */
	private void setListener() {
		// Returning true consumes every touch on the top bar, so those touches never reach the
		// list behind it.
		mLayoutTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mPinnedGoto.setOnClickListener(this);
		mPinnedSmile.setOnClickListener(this);
		mPinnedCry.setOnClickListener(this);
		mPullListView.setClickable(false);
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		mPullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	Intent intent = new Intent();
		    	// The pull-to-refresh list counts its header as position 0, so one is subtracted.
		    	// Tapping the row at position 1 reads item 0 and passes that item's section id to
		    	// DetailActivity.
		    	int sectionId = mBean.body.getItemList().get(position - 1).pSectionId;
		        intent.setClass(GotoListActivity.this, DetailActivity.class);
		        intent.putExtra("section_id", sectionId);
		        startActivity(intent);
		    }
		});
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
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
				// The pinned tab bar is shown only while the pull has passed the point where
				// releasing would refresh.
				if (isOver) {
					mPinnedBar.setVisibility(View.VISIBLE);
				} else {
					mPinnedBar.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 切换Fragment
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
		// Each tab branch restyles the three tabs and two separators, sets the filter type, and
		// reloads with append set to false, so the adapter's rows are replaced. The page number is
		// not reset here.
		if (v.getId() == R.id.title_bar_left_menu) {
			finish();
		} else if (v.getId() == R.id.ll_goto) {
			mPinnedGoto.setBackgroundResource(R.drawable.shape_corner_goto_bar_l);
			mPinnedSmile
					.setBackgroundResource(R.color.goto_bar_normal);
			mPinnedCry
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.VISIBLE);
			mCommentType=COMMENT_TYPE_ALL;
			getCommentData(false);
		} else if (v.getId() == R.id.ll_smile) {
			mPinnedSmile.setBackgroundResource(R.color.goto_bar_selected);
			mPinnedGoto
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedCry
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_r_normal);
			mSeperator1.setVisibility(View.GONE);
			mSeperator2.setVisibility(View.GONE);
			mCommentType=COMMENT_TYPE_LIKE;
			getCommentData(false);
		} else if (v.getId() == R.id.ll_cry) {
			mPinnedCry.setBackgroundResource(R.drawable.shape_corner_goto_bar_r);
			mPinnedGoto
					.setBackgroundResource(R.drawable.shape_corner_goto_bar_l_normal);
			mPinnedSmile.setBackgroundResource(R.color.goto_bar_normal);
			mSeperator1.setVisibility(View.VISIBLE);
			mSeperator2.setVisibility(View.GONE);
			mCommentType=COMMENT_TYPE_UNLIKE;
			getCommentData(false);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUESTCODE_CATEGORY triggers any work. resultCode and data are ignored for every
		// request code.
		switch (requestCode) {
		case REQUESTCODE_CATEGORY:
			refreshList();
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新list
	 */
	private void refreshList() {
	}

	/**
	 * 自动刷新
	 */
	public void autoRefresh() {
		// After 500 ms, setRefreshing(true) shows the refresh header and fires the
		// OnRefreshListener, which reaches refresh and then getCommentData(false).
		mPullListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullListView.setRefreshing(true);
			}
		}, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the foreground reloads page one with the current tab's filter.
		autoRefresh();
	}

	/**
	 * 重新加载第一页
	 */
	private void refresh() {
		mRequestPage = 1;
		getCommentData(false);
	}

	/**
	 * 加载更多
	 */
	public void onLoadMore() {
		// The page is advanced before the request, so the next page is fetched and its rows are
		// added after the existing ones.
		mRequestPage++;
		getCommentData(true);
	}

	/**
	 * 加载列表数据
	 */
	private void getCommentData(final boolean append) {
		// The parameters are captured now, so a tab change made while this request is in flight
		// does not alter it.
		GsonRequest<GotoBean> mUserRequest = new GsonRequest<GotoBean>(
				"http://api.example/v2/comment/usercommentlist", API
						.getParams(initParams()), GotoBean.class,
				new Response.Listener<GotoBean>() {

					@Override
					public void onResponse(GotoBean bean) {
						// The refresh indicator is stopped first, before the bean is inspected, so
						// it stops even when the bean is null or not ok.
						mPullListView.onRefreshComplete();
						mAdapter.setState(0); 
						if(bean != null) {
							if (bean.isOk()) {
								// The stored body is replaced whether or not append is set. Only
								// the adapter keeps earlier pages, because append skips the clear.
								mBean.body = bean.body;
								mSmileCount = mBean.body.pLikeCommentCount;
								mCryCount = mBean.body.pUnLikeCommentCount;
								updateUI();
								if(append){
									mAdapter.append(bean);
								} else {
									mAdapter.clear(); 
									mAdapter.append(bean);
								}
							} 
						}
						// This check runs even when isOk failed, as long as a body is present.
						// State 3 then replaces the 0 that was set on entry.
						if(bean != null && bean.body != null) {
							if(!bean.body.isHasNext()) {
								mAdapter.setState(3);
							} 
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure only stops the indicator and warns the user. The
						// adapter, the counts and the page number are left as they were.
						mPullListView.onRefreshComplete();
						CmNotification.warnForNetworkDown();
					}
				});
		query(mUserRequest);
	}

	/**
	 * 构造请求消息体
	 */
	private Map<String, String> initParams() {
		// perpage is fixed at 20. comment_type is "-1", "1" or "2", matching the selected tab.
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", App.getCurrentCity());
		params.put("access_token", "");
		params.put("curpage", String.valueOf(mRequestPage));
		params.put("perpage", "20");
		params.put("comment_type", mCommentType);
		params.put("other_uid", mUid);

		return params;
	}

	private Map<String, String> deleteParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment_id", String.valueOf(mCommentId));
		params.put("access_token", App.getConfig().getUserToken());

		return params;
	}

	/**
	 * 删除评论
	 */
	public void dropComment() {
		GsonRequest<NoResultBean> mUserRequest = new GsonRequest<NoResultBean>(
				"http://api.example/v2/comment/drop", API
						.getParams(deleteParams()), NoResultBean.class,
				new Response.Listener<NoResultBean>() {

					@Override
					public void onResponse(NoResultBean bean) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		query(mUserRequest);
	}

	/**
	 * 更新UI
	 */
	public void updateUI() {
		((TextView) findViewById(R.id.tv_goto)).setText(String.valueOf(mSmileCount + mCryCount));
		((TextView) findViewById(R.id.tv_smile)).setText(String.valueOf(mSmileCount));
		((TextView) findViewById(R.id.tv_cry)).setText(String.valueOf(mCryCount));
		// With 3 likes and 0 dislikes, the total shows 3 and the empty view is hidden. Because
		// only one count is positive, the pinned bar keeps whatever visibility it had before.
		if (mSmileCount == 0 && mCryCount == 0) {
			mNoGoto.setVisibility(View.VISIBLE);
			mPinnedBar.setVisibility(View.GONE);
		} else if (mSmileCount > 0 && mCryCount > 0) {
			mNoGoto.setVisibility(View.GONE);
			mPinnedBar.setVisibility(View.VISIBLE);
		} else {
			mNoGoto.setVisibility(View.GONE);
		}
	}
}
