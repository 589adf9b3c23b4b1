/*
 * Shows a paged list of popular lifers fetched over the network into a pull-to-refresh list. One
 * shared parameter object holds the page number, token, city and page size. A refresh or the retry
 * button resets it to page 1 and replaces the rows, while scrolling near the end increments it and
 * appends. The adapter's state integer gates paging: scrolling loads only when it is 0, it is set
 * to 1 while a page is in flight, and to 3 once the server reports no next page. A full-screen
 * overlay shows a spinner on a first load and a retry button when a load fails with nothing
 * listed.
 */
package com.galrovia.main.ui;

import android.os.Bundle;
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
import com.galrovia.main.adapter.LiferAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.UserListBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 热门生活家界面
 */
public class LifersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the rows plus the paging state that the scroll listener reads and each response sets.
     */
    private LiferAdapter mLifeExperienceDivisionAdapter;
    private PullToRefreshListView mPopularLifeList;
    /**
     * Shared request state; after setup only curpage changes, so each request serializes whatever
     * page is current at that moment.
     */
    private Params.FollowerFansParam followerFansParam;
    private Animation mRotateAnim;
    private RelativeLayout mRefreshCon;
    private ImageView mIvLoading;
    private LinearLayout mRefreshBtnLL;
    private TextView mRefreshBtn;
    private TextView mMiddleTitle;
    /**
     * True only while showLoading(true) has the overlay up, so responses hide the overlay just
     * when it was actually shown.
     */
    private boolean mIsShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifer_list);
        mRotateAnim = Helper.getAnimation(this);
        // initView must come first: initListener and initData dereference the views it looks up,
        // and autoRefresh inside initData uses the overlay views.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        initPopularLifeParam();
        mLifeExperienceDivisionAdapter = new LiferAdapter(this);
        mPopularLifeList.setAdapter(mLifeExperienceDivisionAdapter);
        // The adapter is still empty here, so autoRefresh takes the overlay path and requests page
        // 1 directly.
        autoRefresh();
    }

    private void initListener() {
        findViewById(R.id.title_bar_left_menu).setOnClickListener(this);
        this.mRefreshBtn.setOnClickListener(this);
        mPopularLifeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refresh();
            }

            @Override
            public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean isReach) {
            }
        });

        mPopularLifeList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 空闲状态且接近列表末尾时加载下一页
                if (mLifeExperienceDivisionAdapter.getmState() == 0 && totalItemCount != 0) {
                    // Example: totalItemCount 20, firstVisibleItem 10 and visibleItemCount 8 leave
                    // 2 items below the screen, which is less than 3, so the next page is
                    // requested.
                    boolean focus = (totalItemCount - firstVisibleItem - visibleItemCount) < 3;
                    boolean isEmpty = mLifeExperienceDivisionAdapter.getCount() == 0;
                    if (focus && !isEmpty) {
                        // Set to 1 before the request so later scroll events skip loading until a
                        // response sets it back to 0.
                        mLifeExperienceDivisionAdapter.setState(1);
                        onLoadMore();
                    }
                }
            }
        });
    }

    private void initView() {
        mPopularLifeList = (PullToRefreshListView) findViewById(R.id.lv_popular_life_list);
        mMiddleTitle = (TextView) findViewById(R.id.tv_middle_title);
        mMiddleTitle.setText(getResources().getString(R.string.hot_lifer));
        mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
        mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);
    }

    protected void refresh() {
        // Restarts from the first page; the response then clears the adapter before appending the
        // new rows.
        followerFansParam.curpage = 1;
        getPopularListList(false);
    }

    /**
     * 加载更多热门
     */
    public void onLoadMore() {
        // Advanced before the request so the serialized parameters ask for the next page; the
        // error callback steps it back.
        followerFansParam.curpage++;
        getPopularListList(true);

    }

    /**
     * 请求网络获得热门生活体验师
     *
     * @param isAppend 是否追加
     */
    private void getPopularListList(final boolean isAppend) {
        // Both callbacks end the pull-to-refresh indicator and hide the overlay if it was shown;
        // only the success callback changes the rows.
        GsonRequest<UserListBean> request = new GsonRequest<UserListBean>("http://apiv25.appserver.example/v2/expuser/list",
                API.getParamsV25(getPopularLifeList()), UserListBean.class,
                new Response.Listener<UserListBean>() {

                    @Override
                    public void onResponse(UserListBean response) {
                        mPopularLifeList.onRefreshComplete();
                        // Paging returns to idle first, so a page without a next page ends in
                        // state 3, and scroll loading stays off until a later response sets 0
                        // again.
                        mLifeExperienceDivisionAdapter.setState(0);
                        if (mIsShow) {
                            showLoading(false);
                        }
                        // An unsuccessful body leaves the rows and page number as they were and
                        // shows no retry prompt.
                        if (response.isSuccess()) {
                            if (isAppend) {
                                mLifeExperienceDivisionAdapter.append(response.body.users);
                            } else {
                                mLifeExperienceDivisionAdapter.clear();
                                mLifeExperienceDivisionAdapter.append(response.body.users);
                            }
                            if (!response.body.isHasNextPage()) {
                                mLifeExperienceDivisionAdapter.setState(3);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPopularLifeList.onRefreshComplete();
                        // Only a failed append steps curpage back; a failed refresh was already at
                        // page 1.
                        if (isAppend) {
                            // The failed page was never received, so step back and return to idle.
                            followerFansParam.curpage--;
                            mLifeExperienceDivisionAdapter.setState(0);
                        }
                        if (mIsShow) {
                            showLoading(false);
                        }
                        showRefresh();
                    }
                });
        query(request);
    }

    /**
     * 拼装热门生活体验师的json串
     *
     * @return json串
     */
    private String getPopularLifeList() {
        return new Gson().toJson(followerFansParam);
    }

    /**
     * 初始化热门体验分区json参数
     */
    private void initPopularLifeParam() {
        followerFansParam = new Params.FollowerFansParam();
        followerFansParam.access_token = App.getConfig().getUserToken();
        followerFansParam.curpage = 1;
        followerFansParam.city_id = App.getCurCityId();
        followerFansParam.perpage = CmConstant.PERPAGE;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.title_bar_left_menu:// 返回按钮
                    finish();
                    break;
                case R.id.tv_refresh_btn:
                    autoRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示刷新按钮
     */
    protected void showRefresh() {
        // With rows present only a network warning is raised, so the existing list stays visible;
        // with none, the overlay switches to its retry button.
        if (mLifeExperienceDivisionAdapter.getCount() > 0) {
            CmNotification.warnForNetworkDown();
        } else {
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示刷新loading
     *
     * @param isShow true显示，false隐藏
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            mIsShow = true;
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
            // Clearing first restarts the rotation from its beginning if it was already running.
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
     * 自动刷新
     */
    public void autoRefresh() {
        // A non-empty list is put into its own refreshing state after 500 ms instead of being
        // covered by the overlay; an empty list gets the overlay spinner and a direct page-1
        // request.
        if (mLifeExperienceDivisionAdapter.getCount() > 0) {
            mPopularLifeList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 自动启动刷新操作
                    mPopularLifeList.setRefreshing(true);
                }
            }, 500);
        } else {
            showLoading(true);
            followerFansParam.curpage = 1;
            getPopularListList(false);
        }
    }
}
