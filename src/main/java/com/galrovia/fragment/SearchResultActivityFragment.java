/*
 * Shows search results of type "activity" for one keyword and opens ActivityDetailActivity for a
 * tapped row. A keyword reaches search either from the "keyword" argument when the view is created
 * or from setKeyword, which posts it through KeywordHandler with a 50 ms delay. search creates the
 * SearchDataLoader and ArticleDetailLoader on first use and afterwards only swaps the keyword and
 * reloads. onDataLoaded either fills a fresh ActivityListAdapter or shows the no-data view, which
 * retries the load when tapped.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galrovia.main.ActivityDetailActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;

import unnamed.ActivityListAdapter;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.DataCallback;
import unnamed.SearchDataLoader;
import unnamed.SearchResponse;
import unnamed.SearchResultItem;

@Instrumented
public class SearchResultActivityFragment extends Fragment implements
        DataCallback {

    /**
     * Delivers delayed keyword messages on the handler's thread. The fragment is held weakly so a
     * queued message does not keep it reachable, and the message is dropped if the fragment is
     * gone. Only what == 1 is handled, with the keyword in obj.
     */
    static class KeywordHandler extends Handler {
        private WeakReference<SearchResultActivityFragment> fragmentRef;

        public KeywordHandler(SearchResultActivityFragment frag) {
            fragmentRef = new WeakReference<SearchResultActivityFragment>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchResultActivityFragment fragment = fragmentRef.get();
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

    private ActivityListAdapter adapter;

    private TextView noDataView;

    /**
     * Set only by setKeyword; while it is empty, onCreateView falls back to the "keyword"
     * argument.
     */
    private String keyword;

    private ArticleDetailLoader presenter;

    private KeywordHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The handler is created here, so setKeyword can post only after the view exists; before
        // that the handler is null.
        handler = new KeywordHandler(this);
        rootView = inflater.inflate(
                R.layout.search_result_activity_fragment_layout, container,
                false);
        noDataView = (TextView) rootView
                .findViewById(R.id.search_result_activity_no_data_textview);
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.search_activity_list_pull_refresh_list_view);
        // Pull gestures are disabled, so the list only scrolls.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The pull-to-refresh list counts a leading header row in position, so one is
                // subtracted: position 1 is item 0.
                SearchResultItem resultItem = (SearchResultItem)adapter.getItems().get(position - 1);
                AppContext.getInstance().openActivity(ActivityDetailActivity.class, resultItem.url, resultItem);
            }
        });
        if (TextUtils.isEmpty(keyword)) {
            search(getArguments().getString("keyword"));
        }
        return rootView;
    }

    /**
     * Stores the keyword, then queues it for search 50 ms later instead of searching at once.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        android.os.Message msg = android.os.Message.obtain(handler, 1, keyword);
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * Empty or null keywords are ignored. The loader is reused, so a later search changes its
     * keyword and calls load again on the same presenter.
     */
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (presenter == null) {
                dataLoader = new SearchDataLoader(keyword, "activity");
                presenter = new ArticleDetailLoader(this, dataLoader);
            } else {
                dataLoader.setKeyword(keyword);
            }
            presenter.load();
        }
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        // A null response shows the no-data view and turns it into a retry button for the current
        // keyword.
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
        // Together the two clauses pass only when items is non-null and has at least one entry.
        // Each success builds a new adapter rather than adding to the old one.
        if (resp.result.items != null
                && (resp.result.items == null || resp.result.items.size() != 0)) {
            noDataView.setVisibility(View.GONE);
            // Clears the retry listener so the hidden view keeps no click action.
            noDataView.setOnClickListener(null);
            adapter = new ActivityListAdapter();
            adapter.getItems().addAll(resp.result.items);
            listView.setAdapter(adapter);
        } else {
            // A missing or empty item list is handled like a failed load: the no-data view is
            // shown, and tapping it reloads.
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
