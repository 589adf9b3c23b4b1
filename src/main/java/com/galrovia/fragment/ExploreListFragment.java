/*
 * Shows a topic page: a header row built from the response, followed by its topic items.
 * onCreateView builds a TopicDataSource for the id stored under "data_id" and loads at once if
 * AppPrefs has a city id other than "0". Otherwise it first asks for a location and loads whether
 * that succeeds or fails. onDataLoaded makes a new adapter each time, with the header as item 0.
 * Pull-to-refresh is disabled and the refresh callbacks have empty bodies.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.TopicAdapter;
import unnamed.TopicDataSource;
import unnamed.TopicItem;
import unnamed.TopicResult;
import unnamed.ToastManager;

/**
 * 探索列表 Fragment
 */
@Instrumented
public class ExploreListFragment extends Fragment implements DataCallback,
        PullToRefreshBase.OnRefreshListener2 {

    private ArticleRequest dataSource;
    private ArticleDetailLoader presenter;
    private View rootView;
    private TopicAdapter adapter;
    private PullToRefreshListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_topic_fragment_layout, container, false);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.activity_topic_list_pull_refresh_list_view);
        listView.setOnRefreshListener(this);
        // DISABLED turns off pulling in both directions.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The loading view shows until the adapter is set.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));

        // "data_id" is read from DataStore as an Integer; a missing entry gives 0.
        Object storedId = DataStore.getInstance().get("data_id");
        int dataId = storedId != null ? (Integer) storedId : 0;
        dataSource = new TopicDataSource(dataId);
        presenter = new ArticleDetailLoader(this, dataSource);

        // A city id of "0" routes the load through the location request first.
        if (!AppPrefs.getInstance().getCityId().equals("0")) {
            presenter.load();
        } else {
            AppPrefs.getInstance().requestLocation(new AppPrefs.LocationListener() {

                @Override
                public void onLocationAccessed() {
                    presenter.load();
                }

                @Override
                public void onLocationFailed() {
                    // A failed location lookup still loads, after the toast.
                    ToastManager.getInstance().show("获取定位信息失败");
                    presenter.load();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase pullToRefreshBase, boolean isPullUp) {
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
    }

    @Override
    public void onDataLoaded(ApiResponse data) {
        TopicResult result = (TopicResult)data;
        adapter = new TopicAdapter(AppContext.getInstance().getActivity());

        // 添加头部视图
        TopicItem headerItem = new TopicItem();
        // The header is a TopicItem made from the response's image URL, title and subtitle, added
        // first so it sits above the topics.
        headerItem.imageUrl = result.imageUrl;
        headerItem.title = result.title;
        headerItem.subtitle = result.subtitle;
        adapter.getItems().add(headerItem);

        // Null items leave a list that holds only the header.
        if (result.items != null)
           adapter.getItems().addAll(result.items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
