/*
 * Loads the home feed through an ArticleDetailLoader over a HomePageDataSource and fills a
 * HomeListAdapter with banners, goods and list items. loadData creates the data source and
 * presenter and starts the first load. onDataLoaded, called back through DataCallback, merges the
 * regular, top and bottom items and stores the header id in DataStore. A pull from the end appends
 * the next page's items straight from the data source, while a pull from the start goes to
 * presenter.loadMore(). The refresh indicator closes one second after each response.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovia.main.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import com.umeng.analytics.MobclickAgent;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.HomeItem;
import unnamed.HomeListAdapter;
import unnamed.HomePageDataSource;
import unnamed.HomePageListResult;
import unnamed.ToastManager;

/**
 * Home feed list that allows pulling from both ends. Its data loading starts through
 * loadData.
 */
public class HomePageListFragment extends BaseFragment implements DataCallback,PullToRefreshBase.OnRefreshListener2 {
    private View rootView;
    private PullToRefreshListView listView;
    private ArticleDetailLoader presenter;
    private ArticleRequest dataSource;
    private HomeListAdapter adapter;

    /**
     * dataSource and presenter exist only after this runs, so onRefresh depends on it having been
     * called first.
     */
    @Override
    protected void loadData() {
        dataSource = new HomePageDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();
    }

    @Override
    protected void onRetry() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_page_list_fragment_layout, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.food_list_pull_refresh_list_view);
        // Both pull directions are on, and onRefresh tells them apart with isRefreshFromStart().
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Home");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Home");
        // Redraws the existing rows when the page returns; adapter is still null before the first
        // response.
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        if (response != null) {
            HomePageListResult homePageListResult = (HomePageListResult) response;
            if (homePageListResult.header != null)
            {
                // The feed header's id is kept in the shared DataStore under "data_id".
                DataStore.getInstance().put("data_id", homePageListResult.header.id);
            }
            if (adapter == null)
            {
                adapter = new HomeListAdapter(AppContext.getInstance().getContext());
            }
            Log.d("HomePageListFragment","goodlist size:"+homePageListResult.goods.size());
            // Goods and headers are replaced on each call, but items are appended below, so rows
            // from an earlier call stay in the list.
            adapter.setGoods(homePageListResult.goods);
            adapter.getHeaders().clear();
            adapter.getHeaders().addAll(homePageListResult.banners);
            ArrayList<HomeItem> items = new ArrayList<HomeItem>();
            items.addAll(homePageListResult.moreItems);
            // pinned items are inserted at their own positions
            for (int i = 0; i < homePageListResult.topItems.size(); ++i) {
                HomeItem item = homePageListResult.topItems.get(i);
                items.add(item.getPosition(), item);
            }

            for (int i = 0; i < homePageListResult.bottomItems.size(); ++i) {
                HomeItem item = homePageListResult.bottomItems.get(i);
                items.add(item.getPosition(), item);
            }
            adapter.getItems().addAll(items);
            // setAdapter runs on every response, which also attaches the adapter the first time.
            listView.setAdapter(adapter);

        } else {
            // A null response leaves the list as it is and shows a failure toast; the refresh
            // still closes below.
            ToastManager.getInstance().show("获取数据失败");
        }
        listView.postDelayed(new Runnable() {
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1000L);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        if (!listView.isRefreshFromStart())
        {
            dataSource.loadMore(new ArticleRequest.DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        HomePageListResult homePageListResult = (HomePageListResult) response;
                        // Only moreItems are appended on this path; banners, goods and top or
                        // bottom items are left as they were.
                        if (adapter == null)
                        {
                            adapter = new HomeListAdapter(AppContext.getInstance().getContext());
                            listView.setAdapter(adapter);
                        }
                        adapter.getItems().addAll(homePageListResult.moreItems);
                        adapter.notifyDataSetChanged();
                    }
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000L);
                }
            });
        } else {

            presenter.loadMore();
        }

    }


    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean refreshStarted)
    {

    }

}
