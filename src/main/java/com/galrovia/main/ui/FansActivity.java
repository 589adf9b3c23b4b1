/*
 * Shows a paged list of users fetched from the follow-list endpoint with type 0 and the user id
 * passed in the intent, twenty per page. The first load on an empty list covers the screen with a
 * spinner. Pull-to-refresh reloads page 1 and replaces the adapter contents, while scrolling near
 * the bottom requests the next page and appends it. mRequestPage is the shared page cursor: it is
 * moved before each request is built and moved back when a load-more fails. The adapter's footer
 * state gates scroll-triggered loads so another does not start until a response resets it.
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

public class FansActivity extends BaseActivity implements OnClickListener {
    private FollowsFansLaudAdapter mFollowsFansAdapter;
    private PullToRefreshListView mFansList;
    private TextView mMiddleTitle;
    private RelativeLayout mRefreshCon;
    private ImageView mIvLoading;
    private LinearLayout mRefreshBtnLL;
    private Animation mRotateAnim;

    private TextView mRefreshBtn;
    /**
     * Page number sent as curpage. The first load and refresh reset it to 1, onLoadMore increments
     * it before the request is built, and a failed load-more decrements it so the same page is
     * asked for again.
     */
    private int mRequestPage = 1;
    /**
     * Read from the "user_id" intent extra and sent as other_uid; stays 0 when the extra is
     * absent.
     */
    private int mOtherUid;
    /**
     * True while the full-screen spinner from showLoading(true) is up; the response and error
     * handlers call showLoading(false) only when it is set.
     */
    private boolean mIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follower_fans_list);
        // Rotation that showLoading applies to the loading image.
        mRotateAnim = Helper.getAnimation(this);
        if (getIntent() != null) {
            mOtherUid = getIntent().getIntExtra("user_id", 0);
        }
        initView();
        initData();
    }

    private void initData() {
        mFollowsFansAdapter = new FollowsFansLaudAdapter(this);
        mFansList.setAdapter(mFollowsFansAdapter);
        // The adapter is still empty here, so autoRefresh takes its spinner path and requests page
        // 1 at once.
        autoRefresh();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
        mRefreshBtn.setOnClickListener(this);
        mFansList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean b) {

            }
        });
        mFansList.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // footer state: 0 idle, 1 loading, 3 no more pages
                int currentState = mFollowsFansAdapter.getState();
                // Fires only when the footer is idle; state 1 (a load under way) and state 3 (no
                // next page) both block further requests.
                if (currentState == 0 && totalItemCount != 0) {
                    // Worked: 40 rows, first visible 30, 8 visible gives 40 - 30 - 8 = 2, which is
                    // under 3, so the next page is fetched while two rows remain below the screen.
                    boolean loadMore = totalItemCount - firstVisibleItem - visibleItemCount < 3;
                    boolean isEmpty = mFollowsFansAdapter.getCount() == 0;
                    if (loadMore && !isEmpty) {
                        // Set to loading before the request so later scroll events in the same
                        // gesture do not issue it again; the response or error handler puts it
                        // back to 0.
                        mFollowsFansAdapter.setState(1);
                        onLoadMore();
                    }
                }
            }
        });
        mFansList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long id) {
                // The adapter is indexed one below the list position, so list position 1 opens
                // adapter item 0.
                CMUser follower = (CMUser) mFollowsFansAdapter.getItem(positon - 1);
                Helper.cmJumpUserCenter(FansActivity.this, null, follower.pUID);
            }
        });
    }

    /**
     * Builds and queues one request for page mRequestPage. isLoadMore decides whether results
     * append to or replace the adapter, and whether a failure rolls the page back.
     */
    private void getFollowersList(final boolean isLoadMore) {
        Listener<UserListBean> listener = new Listener<UserListBean>() {
            @Override
            public void onResponse(UserListBean userBeans) {
                // Ends the pull-to-refresh header whichever way the request started.
                mFansList.onRefreshComplete();
                if (mIsShow) {
                    showLoading(false);
                }
                // Reset to idle first; it is raised to 3 below if the server reports no next page.
                mFollowsFansAdapter.setState(0);
                if (userBeans.isSuccess()) {
                    if (isLoadMore) {
                        mFollowsFansAdapter.append(userBeans.body.users);
                    } else {
                        // A refresh replaces the list, so old rows are cleared before the new page
                        // is appended. updateUI is an empty hook that subclasses can override.
                        mFollowsFansAdapter.clear();
                        mFollowsFansAdapter.append(userBeans.body.users);
                        updateUI();
                    }

                    if (!userBeans.body.isHasNextPage()) {
                        mFollowsFansAdapter.setState(3);
                    }
                } else if (isLoadMore) {
                    // The server answered but did not report success, so the page increment made
                    // by onLoadMore is undone.
                    --mRequestPage;
                }
            }
        };

        ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mFansList.onRefreshComplete();
                if (mIsShow) {
                    showLoading(false);
                }
                // Back to idle so the next scroll near the bottom retries the load.
                mFollowsFansAdapter.setState(0);
                if (isLoadMore) {
                    --mRequestPage;
                }
                // With rows on screen only a warning is shown; with none, the retry button
                // appears.
                showRefresh();
            }
        };

        String url = "https://apiv25.appsite.example/v2/user/followlist";
        String params = getFollowerFansParams();

        GsonRequest<UserListBean> request = new GsonRequest<UserListBean>(url, API.getParamsV25(params), UserListBean.class, listener, eListener);
        query(request);
    }

    protected void updateUI() {
    }

    private Params.FollowerFansParam initFollowerFansParam() {
        Params.FollowerFansParam params = new Params.FollowerFansParam();
        params.access_token = App.getConfig().getUserToken();
        params.other_uid = mOtherUid;
        // type 0 selects this list; FollowsActivity sends 1 to the same endpoint with otherwise
        // matching fields.
        params.type = 0;
        // Read when the request is built, so mRequestPage must already be updated before
        // getFollowersList runs.
        params.curpage = mRequestPage;
        params.perpage = 20;
        return params;
    }

    private String getFollowerFansParams() {
        Gson gson = new Gson();
        return gson.toJson(initFollowerFansParam());
    }

    private void initView() {
        mFansList = (PullToRefreshListView) findViewById(R.id.lv_follows_list);

        mMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
        mMiddleTitle.setText("粉丝列表");

        mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.title_bar_left_menu:
                finish();
                break;
            case R.id.tv_refresh_btn:
                autoRefresh();
            default:
                break;
            }
        }
    }

    protected void refresh() {
        mRequestPage = 1;
        getFollowersList(false);
    }

    public void onLoadMore() {
        ++mRequestPage;
        getFollowersList(true);
    }

    /**
     * Picks how to report a failed request by whether any rows are loaded, so an existing list is
     * never covered by the retry panel.
     */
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
     * spin, hides the overlay and leaves the button visible for a later showRefresh.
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

    /**
     * With rows present, the list's own refreshing indicator is switched on after 500 ms instead
     * of covering the list. With none, the full-screen spinner is shown and page 1 is requested
     * directly.
     */
    public void autoRefresh() {
        if (mFollowsFansAdapter.getCount() > 0) {
            mFansList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFansList.setRefreshing(true);
                }
            }, 500);
        } else {
            showLoading(true);
            mRequestPage = 1;
            getFollowersList(false);
        }
    }
}
