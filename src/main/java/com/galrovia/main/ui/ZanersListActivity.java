/*
 * Shows the users who liked one article, taken from the "article_id" intent extra, in a
 * pull-to-refresh list filled twenty rows per page by a Volley request. onCreate builds the views
 * and listeners, then initData creates the request parameters and the adapter and starts the first
 * load. Pulling down reloads page 1 and replaces the rows. Scrolling near the end raises the
 * shared page counter and appends the next page. The adapter's state number gates paging, and a
 * full-screen panel shows either a spinner during the first load or a retry button after a failure
 * that leaves no rows.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.galrovia.main.adapter.FollowsFansLaudAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.ArticleRetBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ZanersListActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mFollowsList;
	private TextView mMiddleTitle;
	private FollowsFansLaudAdapter mFollowsFansAdapter;
	private int mArticleId;
	private Animation mRotateAnim;

	private RelativeLayout mRefreshCon;
	private ImageView mIvLoading;
	private LinearLayout mRefreshBtnLL;
	private boolean mIsShow;

	/**
	 * Holds the page counter, page size, token and article id; it is serialized again for every
	 * request, so a change to curpage goes straight into the next query.
	 */
	private Params.FollowerFansParam followerFansParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follower_fans_list);
		if (getIntent() != null) {
			// A missing extra leaves the id at 0; this must run before initData because
			// initFollowerFansParam copies it.
			mArticleId = getIntent().getIntExtra("article_id", 0);
		}

		mRotateAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.like_rotate);

		initView();
		initListener();
		initData();
	}

	private void initData() {
		// The parameters and the adapter must exist before autoRefresh, which reads the adapter
		// count and serializes the parameters.
		this.initFollowerFansParam();
		mFollowsFansAdapter = new FollowsFansLaudAdapter(this);
		mFollowsList.setAdapter(mFollowsFansAdapter);
		autoRefresh();
	}

	private void initListener() {
		findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
		findViewById(R.id.tv_refresh_btn).setOnClickListener(this);
		mFollowsList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullbeforeRefresh(
							PullToRefreshBase<ListView> refreshView,
							boolean isOver) {
					}
				});

		mFollowsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load-more starts only while the adapter state is 0. Setting it to 1 blocks
				// repeat triggers from later scroll events until a callback resets it to 0, and
				// state 3 stops paging.
				if (mFollowsFansAdapter.getState() == 0
						&& totalItemCount != 0) {
					// Near the bottom means fewer than three rows remain past the visible ones,
					// e.g. total 20, first 15, visible 4 leaves 1.
					boolean isBottom = totalItemCount - firstVisibleItem
							- visibleItemCount < 3 ? true : false;
					// An empty adapter never pages, so the first page is left to refresh or
					// autoRefresh.
					boolean isShow = mFollowsFansAdapter.getCount() == 0 ? true
							: false;
					if (isBottom && !isShow) {
						mFollowsFansAdapter.setState(1);
						onLoadMore();
					}
				}
			}
		});

		mFollowsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long id) {
				// The clicked row's position is one above its adapter index here, so position 1
				// reads item 0.
				CMUser user = (CMUser) mFollowsFansAdapter.getItem(positon - 1);
				Helper.cmJumpUserCenter(ZanersListActivity.this, null,
						user.pUID);
			}
		});
	}

	/**
	 * flag true appends the next page; false replaces all rows. Both callbacks end the pull
	 * animation and reset the adapter state to 0 first.
	 */
	private void loadData(final boolean flag) {
		GsonRequest<ArticleRetBean> req = new GsonRequest<>(
				"https://apiv25.backend.example/v2/like/articlelikelist",
				API.getParamsV25(getFollowerFansParams()), ArticleRetBean.class,
				new Response.Listener<ArticleRetBean>() {
					@Override
					public void onResponse(ArticleRetBean flus) {
						mFollowsList.onRefreshComplete();
						mFollowsFansAdapter.setState(0);
						if (mIsShow) {
							showLoading(false);
						}
						if (flus.isSuccess()) {
							if (flag) {
								mFollowsFansAdapter.append(flus.body.pZanList);
							} else {
								mFollowsFansAdapter.clear();
								mFollowsFansAdapter.append(flus.body.pZanList);
								updateUI();
							}

							// This runs after the rows are added, so a refresh that returns the
							// only page still stops paging.
							if (!flus.body.isHasNext()) {
								mFollowsFansAdapter
										.setState(3);
							}
						} else if (flag) {
							// Undoes the increment from onLoadMore, e.g. a failed page 3 puts
							// curpage back to 2, so the next scroll asks for page 3 again.
							followerFansParam.curpage -= 1;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mFollowsList.onRefreshComplete();
						mFollowsFansAdapter.setState(0);
						if (flag) {
							followerFansParam.curpage -= 1;
						}
						if (mIsShow) {
							showLoading(false);
						}
						// With rows on screen this only warns; with none it shows the retry button
						// panel.
						showRefresh();
					}
				});

		query(req);
	}

	protected void updateUI() {

	}

	private void initFollowerFansParam() {
		followerFansParam = new Params.FollowerFansParam();
		followerFansParam.access_token = App.getConfig().getUserToken();
		followerFansParam.curpage = 1;
		followerFansParam.perpage = 20;
		followerFansParam.article_id = mArticleId;
	}

	private String getFollowerFansParams() {
		return new Gson().toJson(followerFansParam);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mFollowsList = (PullToRefreshListView) findViewById(R.id.lv_follows_list);
		mMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
		mMiddleTitle.setText("点赞者列表");

		mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
	}

	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {

			case R.id.title_bar_left_menu:
				finish();
				break;

			case R.id.tv_refresh_btn:
				autoRefresh();
				break;
			}
		}
	}

	protected void refresh() {
		followerFansParam.curpage = 1;
		loadData(false);
	}

	/**
	 * 上啦加载
	 */
	public void onLoadMore() {
		followerFansParam.curpage += 1;
		loadData(true);
	}

	public void autoRefresh() {
		// With rows already shown, the list's own refresh header is used, posted 500 ms later;
		// with none, the full-screen spinner covers the empty list and page 1 loads directly.
		if (mFollowsFansAdapter.getCount() > 0) {
			mFollowsList.postDelayed(new Runnable() {
				public void run() {
					mFollowsList.setRefreshing(true);
				}
			}, 500);
		} else {
			showLoading(true);
			followerFansParam.curpage = 1;
			loadData(false);
		}
	}

	protected void showRefresh() {
		if (mFollowsFansAdapter.getCount() > 0) {
			CmNotification.warnForNetworkDown();
		} else {
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * mIsShow records that the panel spinner is up, so the load callbacks hide it only when this
	 * method showed it.
	 */
	public void showLoading(boolean isShow) {
		if (isShow) {
			mIsShow = true;
			mRefreshCon.setVisibility(View.VISIBLE);
			mIvLoading.setVisibility(View.VISIBLE);
			mRefreshBtnLL.setVisibility(View.GONE);
			// Clearing first restarts the rotation if it was already running.
			mIvLoading.clearAnimation();
			mIvLoading.startAnimation(mRotateAnim);
		} else {
			mIsShow = false;

			mIvLoading.clearAnimation();
			mRefreshCon.setVisibility(View.GONE);
			mIvLoading.setVisibility(View.GONE);
			mRefreshBtnLL.setVisibility(View.VISIBLE);
		}
	}
}
