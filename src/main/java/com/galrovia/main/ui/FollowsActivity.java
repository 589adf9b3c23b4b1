/*
 * Lists users from the follow-list endpoint with type 1 for the user id taken from the intent,
 * twenty rows per page. onCreate binds the views, attaches the adapter, registers listeners and
 * then loads page 1. Pull-to-refresh reloads and replaces the rows, while scrolling near the end
 * appends the next page. mRequestPage is the page cursor, moved by refresh and onLoadMore before
 * each request. The adapter's footer state (0 idle, 1 loading, 3 no more) keeps scroll-triggered
 * loads from overlapping. Network errors show a retry button on an empty list and a warning
 * otherwise.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.FollowsFansLaudAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.CMUser;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.UserListBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FollowsActivity extends BaseActivity implements OnClickListener {
    private PullToRefreshListView mFollowsList;
    private FollowsFansLaudAdapter mFollowsFansAdapter;

    private RelativeLayout mRefreshCon;
    private ImageView mIvLoading;
    private LinearLayout mRefreshBtnLL;
    private TextView mRefreshBtn;
    private Animation mRotateAnim;

    /**
     * Page sent as curpage; reset to 1 by refresh and autoRefresh, incremented by onLoadMore, and
     * decremented again when a load-more request errors.
     */
    private int mRequestPage = 1;
    /**
     * Taken from the "user_id" intent extra and sent as other_uid; 0 if the extra is missing.
     */
    private int mOtherUid;
    /**
     * Set only while showLoading(true)'s overlay is showing, so the handlers hide the overlay just
     * when it is up.
     */
    private boolean mIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follower_fans_list);
        mRotateAnim = Helper.getAnimation(this);
        if (getIntent() != null) {
            mOtherUid = getIntent().getIntExtra("user_id", 0);
        }
        initView();
        initData();
    }

    private void initData() {
        mFollowsFansAdapter = new FollowsFansLaudAdapter(this);
        mFollowsList.setAdapter(mFollowsFansAdapter);
        initListener();
        // Listeners are registered before the first load. The adapter is empty, so autoRefresh
        // shows the overlay and fetches page 1.
        autoRefresh();
    }

    private void initListener() {
        findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mFollowsList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean b) {

            }
        });
        mFollowsList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // footer state: 0 idle, 1 loading, 3 no more pages
                int currentState = mFollowsFansAdapter.getState();
                if (currentState == 0 && totalItemCount != 0) {
                    // Worked: 25 rows, first visible 15, 8 on screen leaves 25 - 15 - 8 = 2, which
                    // is under 3, so loading starts before the last row shows.
                    boolean loadMore = totalItemCount - firstVisibleItem - visibleItemCount < 3;
                    boolean isEmpty = mFollowsFansAdapter.getCount() == 0;
                    if (loadMore && !isEmpty) {
                        // Marking loading here stops repeated onScroll calls from queuing the same
                        // page again until a handler resets the state.
                        mFollowsFansAdapter.setState(1);
                        onLoadMore();
                    }
                }
            }
        });
        mFollowsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
                // List positions run one ahead of adapter indices, so position 1 is adapter item
                // 0.
                CMUser follow = (CMUser) mFollowsFansAdapter.getItem(positon - 1);
                Helper.cmJumpUserCenter(FollowsActivity.this, null, follow.pUID);
            }
        });
    }

    protected void refresh() {
        mRequestPage = 1;
        getFollowersList(false);
    }

    /**
     * Advances the page before getFollowersList, which reads mRequestPage when building its
     * parameters.
     */
    public void onLoadMore() {
        ++mRequestPage;
        getFollowersList(true);
    }

    private void getFollowersList(final boolean isLoadMore) {
        Listener<UserListBean> listener = new Listener<UserListBean>() {
            @Override
            public void onResponse(UserListBean bean) {
				mFollowsList.onRefreshComplete();
				if (mIsShow) {
					showLoading(false);
				}
				// Idle again so scrolling can trigger the next page; a success without a next page
				// raises it to 3 below.
				mFollowsFansAdapter.setState(0);
				if (bean.isSuccess()) {
					if (isLoadMore) {
						mFollowsFansAdapter.append(bean.body.users);
					} else {
						// Results that are not a load-more replace the rows: page 1 after a
						// refresh or the first load.
						mFollowsFansAdapter.clear();
						mFollowsFansAdapter.append(bean.body.users);
					}
				}

				// State 3 makes onScroll's idle check false, so no more pages are requested until
				// a later response resets the state to 0.
				if (bean.isSuccess() && !bean.body.isHasNextPage()) {
					mFollowsFansAdapter.setState(3);
				}
            }
        };

        ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFollowsList.onRefreshComplete();
                if (mIsShow) {
                    showLoading(false);
                }
                // Only a load-more set the footer to 1, so only that case rolls the page back and
                // returns the footer to idle.
                if (isLoadMore) {
                    --mRequestPage;
                    mFollowsFansAdapter.setState(0);
                }
                // Shows the retry button on an empty list, or a network-down warning when rows are
                // already shown.
                showRefresh();
            }
        };

        String url = "https://apiv25.appsite.example/v2/user/followlist";
        String params = getFollowerFansParams();

        GsonRequest<UserListBean> request = new GsonRequest<UserListBean>(url, API.getParamsV25(params), UserListBean.class, listener, eListener);
        query(request);
    }

    private Params.FollowerFansParam initFollowerFansParam() {
        Params.FollowerFansParam params = new Params.FollowerFansParam();
        params.access_token = App.getConfig().getUserToken();
        params.other_uid = mOtherUid;
        // type 1 distinguishes this list from FansActivity, which sends 0 to the same endpoint.
        params.type = 1;
        params.curpage = mRequestPage;
        params.perpage = 20;
        return params;
    }

    private String getFollowerFansParams() {
        // Serialized to a JSON string, which getFollowersList passes through API.getParamsV25 into
        // the request.
        Gson gson = new Gson();
        return gson.toJson(initFollowerFansParam());
    }

    private void initView() {
        mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
        mFollowsList = (PullToRefreshListView) findViewById(R.id.lv_follows_list);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            case R.id.tv_refresh_btn:
                // The retry button reuses autoRefresh, which picks the overlay or the list's
                // refresh indicator by whether rows exist.
                autoRefresh();
            default:
                break;
            }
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
     * true shows the overlay with the spinning image and hides the retry button. false stops the
     * spin and hides the overlay, leaving the button visible for the next showRefresh.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            mIsShow = true;
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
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

    /**
     * When rows exist, the list's own refreshing header is switched on after 500 ms rather than
     * the full-screen overlay. An empty list gets the overlay and a direct page-1 request.
     */
    public void autoRefresh() {
        if (mFollowsFansAdapter.getCount() > 0) {
            mFollowsList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFollowsList.setRefreshing(true);
                }
            }, 500);
        } else {
            showLoading(true);
            mRequestPage = 1;
            getFollowersList(false);
        }
    }
}
