/*
 * Shows tag search in two panes: a history list read from preferences and a result list filled by
 * TagSearchManager. Tapping a history row reruns search with that keyword. A completed search
 * hides the history pane, shows the results, and reuses one result adapter after the first search.
 * Tapping a result passes its TagInfo to TagSelectListener. onDataLoaded ignores its argument and
 * only reloads the history, and onCreateView calls it with null.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import unnamed.ApiResponse;
import com.galrovia.main.utils.PreferenceWrapper;
import unnamed.AppContext;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.TagHistoryAdapter;
import unnamed.TagInfo;
import unnamed.TagListResponse;
import unnamed.TagResultAdapter;
import unnamed.TagSearchManager;

@Instrumented
public class TagSearchResultFragment extends Fragment implements DataCallback {
    private View rootView;

    private LinearLayout historyLayout;

    private LinearLayout resultLayout;

    private ListView historyList;

    private ListView resultList;

    /**
     * Null until the first non-null search result, then reused for every later search.
     */
    private TagResultAdapter resultAdapter;

    /**
     * Replaced on each onDataLoaded call; the history click handler reads whichever adapter is
     * current at tap time.
     */
    private TagHistoryAdapter historyAdapter;

    private TagSearchManager searchManager;

    private TagSelectListener listener;

    public void setListener(TagSelectListener listener) {
        this.listener = listener;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.tag_searching_fragment_layout, container, false);
        historyLayout = (LinearLayout) rootView.findViewById(R.id.tag_searching_history_layout);
        resultLayout = (LinearLayout) rootView.findViewById(R.id.tag_searching_result_layout);
        historyList = (ListView) rootView.findViewById(R.id.tag_searching_history_listview);
        resultList = (ListView) rootView.findViewById(R.id.tag_searching_result_listview);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);

                // Rows are read as String, matching the string list the adapter is filled from.
                String keyword = (String) historyAdapter.getItem(position);
                search(keyword);
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                TagInfo tagInfo = (TagInfo) resultAdapter.getItem(position);
                // Without a listener, tapping a result does nothing.
                if (listener != null) {
                    listener.onTagSelected(tagInfo);
                }
            }
        });

        searchManager = new TagSearchManager();

        // Called directly with null to fill the history list, since the method never reads its
        // argument.
        onDataLoaded(null);

        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {

        // History comes from the "tagSearchHistory" list in the
        // "com.galrovia.main.tag_search_history" store. Every call builds a fresh adapter.
        List<String> tagSearchHistory = PreferenceWrapper.of(AppContext.getInstance().getContext(), "com.galrovia.main.tag_search_history").getStringList("tagSearchHistory");
        historyAdapter = new TagHistoryAdapter();
        // The items are added before setAdapter, so no change notification is needed.
        historyAdapter.getItems().addAll(tagSearchHistory);
        historyList.setAdapter(historyAdapter);
    }

    public void search(String searchKey) {

        // The reply arrives through this callback. A null response leaves both panes as they were.
        searchManager.search(new ArticleRequest.DataSourceCallback() {
            @Override

            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    TagListResponse result = (TagListResponse) response;
                    // INVISIBLE hides the history pane but keeps its space in the layout.
                    historyLayout.setVisibility(View.INVISIBLE);
                    resultLayout.setVisibility(View.VISIBLE);

                    // The first result creates and attaches the adapter. Later results clear its
                    // items, add the new ones and notify, so a second search replaces the old list
                    // rather than appending to it.
                    if (resultAdapter == null) {
                        resultAdapter = new TagResultAdapter(AppContext.getInstance().getContext());
                        resultAdapter.getItems().addAll(result.tags);
                        resultList.setAdapter(resultAdapter);
                    } else {
                        resultAdapter.getItems().clear();
                        resultAdapter.getItems().addAll(result.tags);
                       resultAdapter.notifyDataSetChanged();
                    }
                }

            }
        }, searchKey);
    }

    /**
     * This and the three overrides below call super, then forward the event to VdsAgent.
     */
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

    /**
     * Receives the tag the user picks from the result list.
     */
    public  interface TagSelectListener {

        void onTagSelected(TagInfo tagInfo);
    }
}
