/*
 * Reads the user id from the "user_id" argument and gives it to one RecommendRequest. That request
 * is shared by two paths: ArticleDetailLoader, whose result lands in onDataLoaded, and onRefresh,
 * which calls loadMore on it directly. Both paths fill the same adapter field.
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

import unnamed.ArticleRequest.DataSourceCallback;
import unnamed.ApiResponse;
import unnamed.DataCallback;
import unnamed.ArticleDetailLoader;
import unnamed.RecommendAdapter;
import unnamed.RecommendRequest;
import unnamed.RecommendResponse;

/**
 * List of one user's recommendations. The first page comes through ArticleDetailLoader, and each pull from
 * the end asks for more.
 */
@Instrumented
public class MyRecommendFragment extends Fragment implements DataCallback, PullToRefreshBase.OnRefreshListener2 {

    private View rootView;

    private ArticleDetailLoader requestHelper;
    private PullToRefreshListView listView;
    private RecommendAdapter adapter;
    private RecommendRequest recommendRequest;
    private int userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mine_my_recommend_fragment_layout, container, false);

        Bundle bundle = getArguments();
        // getArguments() must return a Bundle. A missing "user_id" key reads as 0.
        userId = bundle.getInt("user_id");

        listView = (PullToRefreshListView) rootView.findViewById(R.id.person_information_common_list_pull_refresh_list_view);
        listView.setOnRefreshListener(this);
        // Pulling from the end starts onRefresh. onDataLoaded turns this off when the total is 0.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));

        recommendRequest = new RecommendRequest(userId);

        requestHelper = new ArticleDetailLoader(this, recommendRequest);

        requestHelper.load();

        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        if (response != null)
        {
            // Every load creates a new adapter that replaces any earlier one.
            RecommendResponse temoResponse = (RecommendResponse)response;
            adapter = new RecommendAdapter();
            adapter.setItems(temoResponse.items);
            listView.setAdapter(adapter);
            // Example: a total of 0 disables pulling, so the list can no longer start onRefresh.
            // Any other total keeps PULL_FROM_END as set in onCreateView.
            if(temoResponse.total == 0)
            {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

        // adapter is created in onDataLoaded, or here when more arrives before the first page.
        recommendRequest.loadMore(new DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    RecommendResponse moreResponse = (RecommendResponse) response;
                    if (adapter == null) {
                        adapter = new RecommendAdapter();
                        listView.setAdapter(adapter);
                    }
                    // The new items replace the adapter's current list rather than being appended
                    // to it.
                    adapter.setItems(moreResponse.items);
                    adapter.notifyDataSetChanged();
                }

                // onRefreshComplete() runs 1000 ms after the callback, whatever the response.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);

            }
        });

    }

    /**
     * Required by OnRefreshListener2. Nothing is done before a pull starts.
     */
    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean downOrUp) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the next three overrides pass each visibility and lifecycle change to the
        // GrowingIO agent after the superclass call.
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
