/*
 * Shows the screen before a search: a flow of hot-tag labels and a list of past searches,
 * reporting a chosen keyword to an OnKeywordClickListener. onCreateView wires the history list and
 * starts a load through an ArticleDetailLoader built on a SearchHistoryRequest, with this fragment
 * as its DataCallback. onDataLoaded builds one label per hot tag and merges the response's history
 * items with keywords stored under "searchHistory" in the "com.galrovia.main.search_history"
 * preferences, which SearchResultFragment appends to. setSearchView must be called before the view
 * is created, because onCreateView calls hideKeyboard on it.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrovia.main.R;
import com.galrovia.widget.HotTagLabel;
import com.galrovia.widget.SearchHistoryListView;
import com.galrovia.widget.SearchView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.HotTagResponse;
import com.galrovia.main.utils.PreferenceWrapper;
import unnamed.SearchHistoryAdapter;
import unnamed.SearchHistoryItem;
import unnamed.SearchHistoryRequest;

@Instrumented
public class SearchBeforeFragment extends Fragment implements
        DataCallback {

    /**
     * Receives the keyword from either a tapped history row or a tapped hot-tag label.
     */
    public interface OnKeywordClickListener {
        public void onKeywordSelected(String keyword);
    }

    private View rootView;

    private ArticleRequest dataSource;

    private ArticleDetailLoader presenter;

    private FlowLayout hotTagLayout;

    private SearchView searchView;

    private SearchHistoryListView historyListView;

    private SearchHistoryAdapter historyAdapter;

    /**
     * Optional; both click paths check it for null and do nothing when it is unset.
     */
    private OnKeywordClickListener historyClickListener;

    public void setOnHistoryClickListener(OnKeywordClickListener listener) {
        this.historyClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_before_fragment_layout,
                container, false);
        hotTagLayout = (FlowLayout) rootView.findViewById(R.id.hot_tag_layout);
        historyListView = (SearchHistoryListView) rootView
                .findViewById(R.id.search_history_listview);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                if (historyClickListener != null) {
                    // The row position indexes the adapter directly, and that adapter holds the
                    // merged history items built in onDataLoaded.
                    SearchHistoryItem item = (SearchHistoryItem) historyAdapter.getItem(position);
                    historyClickListener.onKeywordSelected(item.getKeyword());
                }
            }
        });
        dataSource = new SearchHistoryRequest();
        presenter = new ArticleDetailLoader(this, dataSource);

        // The load starts on every view creation, and its result is handled in onDataLoaded.
        presenter.load();
        // Requires setSearchView to have run already; otherwise searchView is null here.
        searchView.hideKeyboard();
        return rootView;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        searchView.hideKeyboard();
        HotTagResponse tagResponse = (HotTagResponse) response;
        ArrayList<String> hotTags = tagResponse.getTags();
        for (int i = 0; i < hotTags.size(); i++) {
            // Final so that this label's click listener captures this iteration's keyword rather
            // than a later one.
            final String keyword = hotTags.get(i);
            HotTagLabel view = createTagLabel(keyword);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    FlowLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = AppContext.dpToPx(AppContext.getInstance()
                    .getContext(), 5.0F);
            params.rightMargin = AppContext.dpToPx(AppContext.getInstance()
                    .getContext(), 5.0F);
            params.topMargin = AppContext.dpToPx(AppContext.getInstance()
                    .getContext(), 8.0F);
            params.bottomMargin = AppContext.dpToPx(AppContext.getInstance()
                    .getContext(), 8.0F);
            hotTagLayout.addView(view, params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (historyClickListener != null) {
                        historyClickListener.onKeywordSelected(keyword);
                    }
                }
            });
        }

        // Stored keywords are appended after the history items the response already carries. With
        // two response items and three stored keywords, the adapter shows five rows, response
        // items first.
        List<String> items = PreferenceWrapper.of(
                AppContext.getInstance().getContext(),
                "com.galrovia.main.search_history").getStringList(
                "searchHistory");
        ArrayList<SearchHistoryItem> historyItems = tagResponse.getHistoryItems();
        for (int i = 0; i < items.size(); i++) {
            SearchHistoryItem item = new SearchHistoryItem();
            item.setKeyword(items.get(i));
            historyItems.add(item);
        }
        // The history adapter is created only here, so a history row can't be tapped before the
        // data has loaded.
        historyAdapter = new SearchHistoryAdapter(AppContext.getInstance()
                .getContext(), historyItems);
        historyListView.setAdapter(historyAdapter);
    }

    /**
     * Builds the label with the application context from AppContext; the caller supplies layout
     * params and the click listener.
     */
    public HotTagLabel createTagLabel(String keyword) {
        HotTagLabel textView = new HotTagLabel(
                AppContext.getInstance().getContext());
        textView.setText(keyword);
        return textView;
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
