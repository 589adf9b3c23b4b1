/*
 * Shows search results of type "food" for one keyword and opens ArticleDetailActivity for a tapped
 * row. The keyword comes from the "keyword" argument when the view is created, or later from
 * setKeyword, which posts it to KeywordHandler to run search 50 ms afterwards. search creates its
 * SearchDataLoader and ArticleDetailLoader once and afterwards changes only the keyword before
 * reloading. onDataLoaded shows the items in a new FoodListAdapter or, when there are none, shows
 * a no-data view that reloads on tap.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.DataCallback;
import unnamed.FoodListAdapter;
import unnamed.SearchDataLoader;
import unnamed.SearchResponse;
import unnamed.SearchResultItem;

@Instrumented
public class SearchResultFoodFragment extends Fragment implements
        DataCallback {

    /**
     * Runs search on the handler's thread for messages with what == 1 and the keyword in obj. The
     * weak reference lets the fragment be collected while a message is pending, in which case the
     * message is ignored.
     */
    static class KeywordHandler extends Handler {
        private WeakReference<SearchResultFoodFragment> fragmentRef;

        public KeywordHandler(SearchResultFoodFragment frag) {
            fragmentRef = new WeakReference<SearchResultFoodFragment>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchResultFoodFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
            case 1:
                fragment.search((String) msg.obj);
                break;
            }
        }

    }

    private View rootView;

    private PullToRefreshListView listView;

    private SearchDataLoader dataLoader;

    private FoodListAdapter adapter;

    private TextView noDataView;

    /**
     * Written only by setKeyword; when it is still empty at view creation, the argument keyword is
     * searched instead.
     */
    private String keyword;

    private ArticleDetailLoader presenter;

    private KeywordHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // setKeyword posts through this handler, so it needs onCreateView to have run first.
        handler = new KeywordHandler(this);
        rootView = inflater.inflate(R.layout.search_result_food_fragment_layout,
                container, false);
        noDataView = (TextView) rootView
                .findViewById(R.id.search_result_food_no_data_textview);
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.search_food_list_pull_refresh_list_view);
        // Pulling is off; the list shows results without refresh gestures.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position includes the list's leading header row, so position 1 maps to the
                // adapter's first item.
                SearchResultItem resultItem = (SearchResultItem)adapter.getItems().get(position - 1);
                AppContext.getInstance().openActivity(ArticleDetailActivity.class, resultItem.url, resultItem);
            }
        });
        if (TextUtils.isEmpty(keyword)) {
            search(getArguments().getString("keyword"));
        }
        return rootView;
    }

    /**
     * Remembers the keyword and schedules search 50 ms later through the handler rather than
     * calling it directly.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        android.os.Message msg = android.os.Message.obtain(handler, 1, keyword);
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * Null or empty keywords do nothing. The first valid keyword builds the loader pair, and each
     * later one updates that loader and calls load on the existing presenter.
     */
    public void search(String keyword) {
        Log.d("SearchResultFoodFrag", "updateKeyword:" + keyword);
        if (!TextUtils.isEmpty(keyword)) {
            if (presenter == null) {
                dataLoader = new SearchDataLoader(keyword, "food");
                presenter = new ArticleDetailLoader(this, dataLoader);
            } else {
                dataLoader.setKeyword(keyword);
            }
            presenter.load();
        }
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        // No response at all: the no-data view appears and retries the current keyword when
        // tapped.
        if (response == null) {
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    presenter.load();
                }
            });
            return;
        }
        SearchResponse resp = (SearchResponse) response;
        // Passes only for a non-null item list with at least one entry. Results then replace any
        // earlier ones, because a new adapter is built each time.
        if (resp.result.items != null
                && (resp.result.items == null || resp.result.items.size() != 0)) {
            noDataView.setVisibility(View.GONE);
            // Drops the retry listener now that the no-data view is hidden.
            noDataView.setOnClickListener(null);
            adapter = new FoodListAdapter();
            adapter.getItems().addAll(resp.result.items);
            listView.setAdapter(adapter);
        } else {
            // A null or empty item list shows the same retry view as a failed load.
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    presenter.load();
                }
            });
        }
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
