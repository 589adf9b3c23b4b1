/*
 * Shows search suggestions for typed text in a list and reports the keyword the user taps.
 * onCreateView inflates the layout, creates the SearchManager and wires the item click handler.
 * searchTips then asks the SearchManager for suggestions, and when a non-null response arrives it
 * puts a fresh adapter holding those tips on the list. A tap reads the keyword from the current
 * adapter at the tapped position and hands it to the registered listener, if one is set. The
 * lifecycle overrides call the superclass and then report the event to VdsAgent.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import unnamed.ApiResponse;
import unnamed.ArticleRequest;
import unnamed.SearchManager;
import unnamed.SearchTipAdapter;
import unnamed.SearchTipItem;
import unnamed.SearchTipResponse;

/**
 * 搜索Fragment
 *
 */
@Instrumented
public class SearchingFragment extends Fragment {
    private View rootView;

    private ListView tipListView;

    private SearchManager searchManager;

    /**
     * Receives tapped keywords; while it is null, taps are read but not passed on.
     */
    private OnKeywordSelectedListener listener;

    /**
     * Replaced by each non-null searchTips response, so clicks read from the latest result set.
     */
    private SearchTipAdapter adapter;

    public void setOnKeywordSelectedListener(OnKeywordSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.searching_fragment_layout, container, false);
        tipListView = (ListView) rootView.findViewById(R.id.searching_tip_listview);

        searchManager = new SearchManager();

        tipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The tapped position indexes straight into the current adapter's item list, whose
                // entries are cast to SearchTipItem.
                String keyword = ((SearchTipItem) adapter.getItems().get(position)).keyword;
                if (listener != null) {
                    listener.onKeywordSelected(keyword);
                }
            }
        });
        return rootView;
    }


    public interface OnKeywordSelectedListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * Must run after onCreateView, because it uses the searchManager and tipListView that are set
     * there. Results come back through the callback, and a null response leaves the list as it
     * was.
     */
    public void searchTips(String text) {
        searchManager.search(text, new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    SearchTipResponse tipResponse = (SearchTipResponse) response;
                    // A new adapter is built for each response instead of clearing the old one, so
                    // earlier tips are dropped as a whole when it is set on the list.
                    adapter = new SearchTipAdapter();
                    adapter.getItems().addAll(tipResponse.data.tips);
                    tipListView.setAdapter(adapter);
                }
            }
        });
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
