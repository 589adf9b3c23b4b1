/*
 * Shows a paged, pull-to-refresh list of sections fetched from the server, with a pinned filter
 * bar that opens one of four child fragments for choosing filters and sort order. The arguments
 * supply a serialized Params.SectionList, which is cloned into a working request and a baseline
 * copy. The baseline copy seeds the child fragments. Every load goes through loadData, which
 * serializes the request with the local filter ids merged into tag_id, then either replaces or
 * appends the adapter's items. Child fragments report choices back through refreshByFilter, which
 * updates the bar text and the filters and then calls autoRefresh, while the adapter's state value
 * keeps scrolling from starting another page load until a response resets it.
 */
package com.galrovia.main.frag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrovia.main.adapter.LabelListAdapter;
import com.galrovia.main.customCom.PinnedBar;
import com.galrovia.main.framework.CmDialog;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.FragmentTool;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.manager.APIManager;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.pojo.Section;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.retbean.NewSectionBean;
import com.galrovia.main.ui.DetailActivity;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.CmInterface;
import com.galrovia.main.utils.LogUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for its own retry button, adapter like clicks, list item clicks and child
 * bar callbacks; refreshByFilter is the onBarClick callback.
 */
public class LabelListFragment extends BaseFragment implements View.OnClickListener,
        CmInterface.OnLikeClickListener, AdapterView.OnItemClickListener, CmInterface.onBarClick {
    private View mParentView;
    private LabelListAdapter mAdapter;
    private RelativeLayout mRefreshCon;
    private ImageView mIvLoading;
    private LinearLayout mRefreshBtnLL;
    private TextView mRefreshBtn;
    private PullToRefreshListView mList;
    private PinnedBar mPinnedBar;
    /**
     * Working request that is changed by paging (curpage), sorting (sortway) and getParams
     * (tag_id); mFinalParam is cloned once in onCreate, so the children are seeded from values
     * untouched by those changes.
     */
    private Params.SectionList mRequestParam;
    private Params.SectionList mFinalParam;
    /**
     * Picture URL of the first item from the latest successful full reload; a reload that returns
     * no items keeps the previous value.
     */
    private String mFirstSecUrl;
    /**
     * Passed to startActivityForResult in onItemClick and matched again in onActivityResult.
     */
    public static final int REQUEST_FOR_DETAIL = 13;
    /**
     * Set only by showLoading, so responses hide the loading view only when it was actually shown.
     */
    private boolean mIsShow;

    /**
     * Child fragments kept in the order they are added, so the pinned bar's index selects one
     * directly.
     */
    List<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    SepecailTagFragment mOneFragment;

    SectionZoneFragment mTwoFragment;

    SectionSortFragment mThreeFragment;

    MapFragment mFourFragment;

    /**
     * 本地筛选参数,若为-1,则筛选条件为全部
     */
    private int local_areaid = 0;
    /**
     * getParams treats any value of 0 or below as no filter, which covers both the initial 0 and
     * the -1 set by the "all" choices.
     */
    private int local_tagid = 0;

    /**
     * Stores the request under "params" and the tag under "taginfo"; onCreate reads back only
     * "params".
     */
    public static LabelListFragment getItem(Params.SectionList sectionParam,
                                            Tag tag) {
        LabelListFragment sectionFragment = new LabelListFragment();
        Bundle args = new Bundle();
        args.putSerializable("params", sectionParam);
        args.putSerializable("taginfo", tag);
        sectionFragment.setArguments(args);
        return sectionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment must be created through getItem so that "params" is present.
        mRequestParam = (Params.SectionList) getArguments()
                .getSerializable("params");
        // Cloned before any paging or filter change, so this copy stays at the caller's values.
        mFinalParam = mRequestParam.clone();
        mAdapter = new LabelListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView wires the views and starts the first load, so a load starts every time the view
        // is recreated.
        mParentView = inflater.inflate(R.layout.label_list_frag, container,
                false);
        initView();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化碎片数据
     */
    private void initData() {
        // Children are built before the listeners because the bar callback indexes mFragmentList,
        // and the adapter is attached before autoRefresh checks its count.
        initFragment();
        mList.setAdapter(mAdapter);
        setListener();
        autoRefresh();
    }

    private void initFragment() {
        mFragmentList.clear();
        // Each child gets its own clone, so changes made inside a child do not reach this
        // fragment's request; the sort child is created without parameters.
        mOneFragment = SepecailTagFragment.getItem(mFinalParam.clone());
        mTwoFragment = (SectionZoneFragment) SectionZoneFragment
                .getItem(mFinalParam.clone());
        mThreeFragment = new SectionSortFragment();

        mFourFragment = (MapFragment) MapFragment.getItem(mFinalParam.clone());
        mFragmentList.add(mOneFragment);
        mFragmentList.add(mTwoFragment);
        mFragmentList.add(mThreeFragment);
        mFragmentList.add(mFourFragment);

        // All four children report back to refreshByFilter.
        mOneFragment.setOnBarClickListener(this);
        mTwoFragment.setOnBarClickListener(this);
        mThreeFragment.setOnBarClickListener(this);
        mFourFragment.setOnBarClickListener(this);
    }

    private void initView() {
        mRefreshCon = (RelativeLayout) mParentView
                .findViewById(R.id.rl_refresh);

        mIvLoading = (ImageView) mParentView.findViewById(R.id.iv_loading);

        mRefreshBtnLL = (LinearLayout) mParentView
                .findViewById(R.id.ll_refresh_btn_con);

        mRefreshBtn = (TextView) mParentView.findViewById(R.id.tv_refresh_btn);

        mList = (PullToRefreshListView) mParentView.findViewById(R.id.list);

        mPinnedBar = (PinnedBar) mParentView.findViewById(R.id.pinnedbar_label);
        mPinnedBar.updateLayout();

        // 初始化数据
        initData();

    }

    /**
     * 为控件设置监听事件
     */
    private void setListener() {
        mRefreshBtn.setOnClickListener(this);

        mAdapter.setOnLikeClickListner(this);

        mPinnedBar.setListener(new CmInterface.onPinnedBarClick() {

            @Override
            public void pinnedBarCallBack(int index) {
                // The bar is hidden while a child fragment is shown; refreshByFilter makes it
                // visible again, even on cancel.
                mPinnedBar.setVisibility(View.INVISIBLE);
                FragmentTool.showFragment(getChildFragmentManager(),
                        R.id.fl_child_frag, mFragmentList.get(index), "frag"
                                + index);
            }
        });

        mList.setOnItemClickListener(this);

        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshNearbyList();
            }

            @Override
            public void onPullbeforeRefresh(
                    PullToRefreshBase<ListView> refreshView, boolean isOver) {

                // Shows the bar only once the pull has passed the refresh threshold.
                if (isOver)
                    mPinnedBar.setVisibility(View.VISIBLE);
                else
                    mPinnedBar.setVisibility(View.INVISIBLE);

            }

        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.d("yy" + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // 只在普通状态下加载下一页
                if (mAdapter.getState() != 0) {
                    return;
                }

                if (totalItemCount == 0) {
                    return;
                }

                boolean loadNextPage = false;
                // Loads when fewer than three rows remain below the visible window; for example,
                // total 20, first 10 and visible 8 leave 2 rows, so the next page loads.
                if ((totalItemCount - firstVisibleItem - visibleItemCount) < 3) {
                    loadNextPage = true;
                }
                boolean isEmptyState = mAdapter.getCount() == 0;
                if (loadNextPage && !isEmptyState) {
                    // The state is set before the request, so the scroll events that follow return
                    // early until a response sets it back to 0.
                    mAdapter.setState(1);
                    onLoadNearbyMore();
                }

            }
        });

    }

    public void onLoadNearbyMore() {
        // The page is advanced before the request; loadData rolls it back if the request fails.
        mRequestParam.curpage++;
        loadData(true);
    }

    /**
     * 刷新附近列表
     */
    private void refreshNearbyList() {
        mPinnedBar.setVisibility(View.VISIBLE);
        // A pull refresh restarts at page 1 and replaces the items instead of appending them.
        mRequestParam.curpage = 1;
        loadData(false);
    }

    public void autoRefresh() {
        // With items already on screen, the pull-to-refresh header is shown after 500 ms instead
        // of the full-screen loader.
        if (mAdapter.getCount() > 0) {
            mList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mList.setRefreshing();
                }
            }, 500);
        } else {
            // With an empty list, the full-screen loader is shown and page 1 is requested
            // directly.
            showLoading(true);
            mRequestParam.curpage = 1;
            loadData(false);
        }
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        mRequestParam.curpage++;
        loadData(true);
    }

    /**
     * 显示刷新控件
     */
    protected void showRefresh() {
        // With data on screen, only a network warning is shown; an empty list shows the retry
        // button, whose click calls autoRefresh.
        if (mAdapter.getCount() > 0) {
            CmNotification.warnForNetworkDown();
        } else {
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hiding the loader still leaves the retry row visible inside the collapsed container, so
     * showRefresh only needs to reveal the container and hide the spinner.
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            mIsShow = true;
            mList.setVisibility(View.INVISIBLE);
            mRefreshCon.setVisibility(View.VISIBLE);
            mIvLoading.setVisibility(View.VISIBLE);
            mRefreshBtnLL.setVisibility(View.GONE);
            mIvLoading.clearAnimation();
        } else {
            mIsShow = false;
            mIvLoading.clearAnimation();
            mList.setVisibility(View.VISIBLE);
            mRefreshCon.setVisibility(View.GONE);
            mIvLoading.setVisibility(View.GONE);
            mRefreshBtnLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载数据
     *
     * @param isNext 是否为下一页
     */
    private void loadData(final boolean isNext) {
        // Both handlers end the pull-to-refresh animation and hide the loader if it is shown;
        // isNext chooses between append and replace and decides whether curpage is rolled back on
        // failure.
        GsonRequest<NewSectionBean> request;
        request = new GsonRequest<NewSectionBean>(
                "http://apiv25.api.example/v2/section/list", API.getParamsV25(getParams()),
                NewSectionBean.class,
                new Response.Listener<NewSectionBean>() {

                    @Override
                    public void onResponse(NewSectionBean bean) {

                        mList.onRefreshComplete();
                        if (mIsShow)
                            showLoading(false);
                        // The state is reset before the result is checked, so a failed response
                        // does not block later scroll loads.
                        mAdapter.setState(0);

                        if (bean == null || !bean.isSuccess()) {
                            if (isNext) {
                                // Undoes the increment from onLoadMore or onLoadNearbyMore; for
                                // example, a failed page 3 returns curpage to 2, and the next
                                // scroll asks for page 3 again.
                                mRequestParam.curpage--;
                            }
                            return;
                        }
                        if (isNext) {
                            mAdapter.append(bean.body.pSectionList);
                        } else {
                            mAdapter.clear();
                            mAdapter.append(bean.body.pSectionList);
                            if (mAdapter.getCount() > 0) {
                                // Takes the first picture URL of the first section.
                                mFirstSecUrl = bean.body.pSectionList.get(0).pPicUrl
                                        .get(0);
                            }
                            updateUI();
                        }

                        if (!bean.body.isHasNext()) {
                            // State 3 is nonzero, so onScroll stops paging until a later response
                            // sets the state back to 0.
                            mAdapter.setState(3);
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                mList.onRefreshComplete();
                if (isNext) {
                    // Only a failed next-page request rolls back the page and reopens paging; a
                    // failed full reload leaves the state unchanged.
                    mRequestParam.curpage--;
                    mAdapter.setState(0);
                }
                if (mIsShow)
                    showLoading(false);
                // showRefresh chooses between the warning and the retry screen, based on whether
                // items are already shown.
                showRefresh();
            }
        });
        query(request);
    }

    public String getFirstSecUrl() {
        return mFirstSecUrl;
    }

    /**
     * Empty hook, called after each successful full reload.
     */
    protected void updateUI() {
    }

    /**
     * 根据本地筛选条件生成请求参数
     *
     * @return
     */
    private String getParams() {
        // Area comes first; for example, area 12 and tag 7 give "12,7", area 12 and tag -1 give
        // "12", and both at 0 or below give "".
        if (local_areaid > 0 && local_tagid > 0) {
            mRequestParam.tag_id = local_areaid + "," + local_tagid;
        } else if (local_areaid > 0 && local_tagid <= 0) {
            mRequestParam.tag_id = "" + local_areaid;
        } else if (local_areaid <= 0 && local_tagid > 0) {
            mRequestParam.tag_id = "" + local_tagid;
        } else {
            mRequestParam.tag_id = "";
        }


        // The whole request, including curpage and sortway, is sent as JSON, which loadData passes
        // through API.getParamsV25.
        return new Gson().toJson(mRequestParam);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_refresh_btn:
                autoRefresh();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 从详情页面带回的结果
        if (requestCode == REQUEST_FOR_DETAIL && resultCode == Activity.RESULT_OK) {
            // The extras default to false and 0 when absent.
            boolean stat = data.getBooleanExtra("collected", false);
            int sid = data.getIntExtra("sid", 0);
            mAdapter.updateLike(sid, stat);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only rows of view type 0 open the detail page; other row types are ignored.
        int type = arg0.getAdapter().getItemViewType(arg2);
        if (type == 0) {
            MobclickAgent.onEvent(getActivity(), "myCollect_sectionClickBtn");
            Section item = (Section) arg0.getAdapter().getItem(arg2);
            Intent in = new Intent(getActivity(), DetailActivity.class);
            in.putExtra("section_id", item.pSectionId);
            // The collected flag is sent only for logged-in users.
            if (App.isLogin()){
             in.putExtra("collect",
                        mAdapter.isCollected(item.pSectionId));
            }
            startActivityForResult(in, REQUEST_FOR_DETAIL);

        }
    }

    @Override
    public void onLikeClick(boolean state, int sectionId) {
        if (App.isLogin()) {
            // Logged-out users get the login popup and the adapter is not changed.
            APIManager.collectState(getActivity(), sectionId, state,
                    new CmInterface.onLikeStateListener() {
                        @Override
                        public void onLikeStateChanged(int id, boolean state) {
                            mAdapter.updateLike(id, !state);
                        }
                    });
        } else {
            CmDialog.loginPop(getActivity());
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void refreshByFilter(int top, Tag tag, boolean isCancel) {
        // Shown first on every callback, including cancel, because pinnedBarCallBack hid the bar.
        mPinnedBar.setVisibility(View.VISIBLE);
        if (isCancel) {
            // 取消
            return;
        }
        int bottom = 0;
        // Offsets the bar item positions: with three children, area is item 0 and sort is item 1;
        // with the four that initFragment builds, area is item 1 and sort is item 2.
        if (mFragmentList.size() == 3) {
            bottom = 0;
        } else {
            bottom = 1;
        }

        // Tag is handled for top 1, sort for top 2 and area for top 5; any other value changes
        // nothing.
        switch (top) {
            case 1:
                if (tag == null) {
                    mPinnedBar.setItemText(0, "全部");
                    // -1 marks "all", which getParams sends as no tag filter.
                    local_tagid = -1;
                } else {
                    mPinnedBar.setItemText(0, tag.pTagName);
                    local_tagid = tag.pTagId;
                }
                autoRefresh();
                break;
            case 2:
                mPinnedBar.setItemText(bottom + 1, tag.pTagName);
                // The tag id indexes CmConstant.SORTWAY; choosing distance without a location fix
                // shows the GPS dialog and skips the refresh, after the bar text and sortway have
                // already changed.
                mRequestParam.sortway = CmConstant.SORTWAY[tag.pTagId];
                if (mRequestParam.sortway.equals("distance")) {
                    if (App.getLocationWatcher().getLocation()==null){
                        CityManager.showGpsDialog(getActivity());
                        break;
                    }
                }

                autoRefresh();
                break;
            case 5:
                // Choosing by this name selects the whole city, which is stored as -1 so getParams
                // drops the area filter.
                if (tag.pTagName.equals("全城")) {
                    mPinnedBar.setItemText(bottom, "全城");
                    local_areaid = -1;
                } else {
                    mPinnedBar.setItemText(bottom, tag.pTagName);
                    local_areaid = tag.pTagId;
                }

                autoRefresh();
                break;
        }

    }

}
