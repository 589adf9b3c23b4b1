/*
 * Shows a pull-to-refresh staggered grid of food items with a tag strip as its header.
 * onCreateView wires the grid and builds the loader but does not load. loadData, called through
 * BaseFragment, and a pull from the start both run presenter.load(), whose onDataLoaded rebuilds
 * the header and adapter. A pull from the end pages through dataSource.loadMore and appends, while
 * a tag tap replaces the grid contents with that tag's items or with all items. The adapter and
 * headerView fields are shared by all these paths, and each of them ends the refresh spinner after
 * a one-second delay.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.R;
import com.galrovia.widget.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.umeng.analytics.MobclickAgent;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.DiscoveryDataSource;
import unnamed.FoodGridAdapter;
import unnamed.FoodItem;
import unnamed.FoodListResult;
import unnamed.HotTag;
import unnamed.LoadingManager;

/**
 * Discover list fragment
 */
public class DiscoveryListFrament extends BaseFragment implements DataCallback,
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Cast to DiscoveryDataSource for tag and all-item loads; the same instance serves the
     * presenter and loadMore.
     */
    private ArticleRequest dataSource;
    private ArticleDetailLoader presenter;
    private View rootView;
    private PullToRefreshStaggeredGridView refreshGrid;
    /**
     * Null until the first response; the click and tag handlers read it, so they work only after
     * data has arrived.
     */
    private FoodGridAdapter adapter;

    private View headerView;
    private DiscoveryHotTagListView tagList;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Discovery");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Discovery");
        // Redraws the rows on return, which picks up item changes made while the page was away.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRetry() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discovery_list_fragment_layout, container, false);

        refreshGrid = (PullToRefreshStaggeredGridView) rootView.findViewById(R.id.discovery_gridview);
        // The loading view stays visible until the adapter reports data.
        refreshGrid.setEmptyView(rootView.findViewById(R.id.list_loading));

        StaggeredGridView staggeredGridView = refreshGrid.getRefreshableView();
        staggeredGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 is the tag header, so item rows start at 1; tapping position 3 opens
                // adapter item 2.
                if (position != 0) {
                    FoodItem foodItem = adapter.getItems().get(position - 1);
                    // Stored under "discoveryFoodBean" before the detail page opens, and the item
                    // is also passed to openActivity directly.
                    DataStore.getInstance().put("discoveryFoodBean", foodItem);
                    AppContext.getInstance().openActivity(ArticleDetailActivity.class, foodItem.url, foodItem);
            }
        }});

        refreshGrid.setOnRefreshListener(this);
        // BOTH allows pulls at the top and at the bottom; onRefresh tells them apart.
        refreshGrid.setMode(PullToRefreshBase.Mode.BOTH);

        dataSource = new DiscoveryDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);

        return rootView;
    }

    @Override
    protected void loadData() {
        // Besides a pull from the start, this is the only call that triggers a full reload.
        presenter.load();
    }

    @Override
    public void onDataLoaded(ApiResponse data) {
        // A null response skips the rebuild but still schedules onRefreshComplete() below.
        if (data != null) {
            FoodListResult result = (FoodListResult)data;

            // Set category lists
            tagList = new DiscoveryHotTagListView(AppContext.getInstance().getActivity());
            tagList.setOnTagClickListener(new DiscoveryHotTagListView.TagClickListener() {
                @Override
                public void onTagClick(HotTag tag) {
                    // The name "全部" selects loadAll; any other tag loads by its id.
                    if (!tag.name.equals("全部")) {
                    ((DiscoveryDataSource) dataSource).loadByTag(new ArticleRequest.DataSourceCallback() {
                        @Override
                        public void onDataLoaded(ApiResponse data) {
                            if (data != null) {
                                FoodListResult listResult = (FoodListResult) data;
                                // Replaces the grid content rather than appending; LoadingManager
                                // is dismissed only when data is non-null.
                                adapter.getItems().clear();
                                adapter.getItems().addAll(listResult.items);
                                adapter.notifyDataSetChanged();
                                LoadingManager.getInstance().dismiss();
                            }
                        }
                    }, tag.id);
                    } else {
                        ((DiscoveryDataSource) dataSource).loadAll(new ArticleRequest.DataSourceCallback() {
                            @Override
                            public void onDataLoaded(ApiResponse data) {
                                if (data != null) {
                                    FoodListResult listResult = (FoodListResult) data;
                                    adapter.getItems().clear();
                                    adapter.getItems().addAll(listResult.items);
                                    adapter.notifyDataSetChanged();
                                    LoadingManager.getInstance().dismiss();
                                }
                            }
                        });
                    }
                }
            });

            // headerView is the tag view last passed to addHeaderView, and it is what gets removed on
            // the next full load.
            if(refreshGrid.getRefreshableView().getHeaderViewsCount() > 0 && headerView != null) {
                refreshGrid.getRefreshableView().removeHeaderView(headerView);
            }
            // The new strip becomes the header and is remembered so it can be removed next time.
            refreshGrid.getRefreshableView().addHeaderView(tagList);
            headerView = tagList;

            // A new adapter holds only this response's items, so items appended earlier by
            // loadMore are dropped.
            adapter = new FoodGridAdapter(AppContext.getInstance().getActivity());
            adapter.getItems().addAll(result.items);
            refreshGrid.getRefreshableView().setAdapter(adapter);
            // The grid hides its empty view on a data change only, not on setAdapter.
            adapter.notifyDataSetChanged();
        }

        // onRefreshComplete() runs 1000 ms after every response, null or not.
        refreshGrid.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshGrid.onRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase pullToRefreshBase, boolean isPullUp) {
    }

    /**
     * refreshGrid.isRefreshFromStart() false pages forward with loadMore and appends; true calls
     * presenter.load().
     */
    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // isRefreshFromStart() false means the user pulled from the end.
        if (!refreshGrid.isRefreshFromStart()) {
            dataSource.loadMore(new ArticleRequest.DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse data) {
                    if (data != null) {
                        FoodListResult result = (FoodListResult) data;
                        // An adapter is made here if a page arrives before any full load; the grid
                        // then has no tag header.
                        if (adapter == null) {
                            adapter = new FoodGridAdapter(AppContext.getInstance().getActivity());
                            refreshGrid.getRefreshableView().setAdapter(adapter);
                        }
                        adapter.getItems().addAll(result.items);
                        adapter.notifyDataSetChanged();
                    }

                    // Scheduled even for a null page, so the spinner still stops.
                    refreshGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshGrid.onRefreshComplete();
                        }
                    }, 1000);
                }
            });
        } else {
            // A pull from the start rebuilds the header and adapter through onDataLoaded.
            presenter.load();
        }
    }
}
