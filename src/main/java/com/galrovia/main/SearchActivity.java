/*
 * Hosts a three-stage search flow in one frame container: a pre-search fragment on start, a
 * suggestions fragment while the user types, and a results fragment once a keyword is chosen. The
 * search key, history clicks and suggestion clicks all write the keyword into the SearchView and
 * then call showSearchResultFragment. The suggestions and results fragments are built once and
 * reused on later switches, so only the first call to each show method constructs them.
 */
package com.galrovia.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galrovia.fragment.SearchBeforeFragment;
import com.galrovia.fragment.SearchResultFragment;
import com.galrovia.fragment.SearchingFragment;
import com.galrovia.widget.SearchView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import android.support.v4.app.FragmentTransaction;

/**
 * 用于搜索的Activity
 */
public class SearchActivity extends BaseActivity {

    private SearchView searchView;
    /**
     * Built in showSearchBeforeFragment, which only onCreate calls, so one instance exists per
     * activity.
     */
    private SearchBeforeFragment searchBeforeFragment;
    /**
     * Created lazily on the first text change and kept for the life of the activity.
     */
    private SearchingFragment searchingFragment;
    private SearchResultFragment searchResultFragment;
    private TextView cancelTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);

        searchView = (SearchView) findViewById(R.id.searchview);
        searchView.hideKeyboard();
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {

            @Override
            public void onSearch(String keyword) {//点击搜索键
                searchView.hideKeyboard();
                searchView.setText(keyword);
                showSearchResultFragment(keyword);
            }

            @Override
            public void onTextChanged2(String keyword) {//当系统监测到输入框内内容变化时
                // Every text change, including one that empties the box, switches the container to
                // the suggestions fragment.
                showSearchingFragment(keyword);
            }

        });

        cancelTextView = (TextView) findViewById(R.id.cancel_search_textview);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        searchView.hideKeyboard();
        showSearchBeforeFragment();
    }

    /**
     * 显示搜索之前
     */
    private void showSearchBeforeFragment() {
        // Uses add rather than replace because the container holds no fragment yet when onCreate
        // calls this.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        searchBeforeFragment = new SearchBeforeFragment();
        searchBeforeFragment.setSearchView(searchView);
        // Tapping a history keyword fills the box and jumps straight to results, skipping the
        // suggestions stage.
        searchBeforeFragment.setOnHistoryClickListener(new SearchBeforeFragment.OnKeywordClickListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                searchView.setText(keyword);
                showSearchResultFragment(keyword);
            }
        });
        ft.add(R.id.search_framelayout, searchBeforeFragment);
        ft.commit();
    }

    /**
     * 正在搜索,显示匹配结果
     */
    private void showSearchingFragment(String keyword) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // On the first text change the fragment is only created and wired up; searchTips is not
        // called for that keyword. From the second change on, a non-empty keyword refreshes the
        // tips, while an empty one leaves the previous tips in place.
        if (searchingFragment == null) {
            searchingFragment = new SearchingFragment();
            searchingFragment.setOnKeywordSelectedListener(new SearchingFragment.OnKeywordSelectedListener() {
                @Override
                public void onKeywordSelected(String keyword) {
                    searchView.setText(keyword);
                    searchView.hideKeyboard();
                    showSearchResultFragment(keyword);
                }
            });
        } else {
            if (!TextUtils.isEmpty(keyword))
                searchingFragment.searchTips(keyword);
        }
        // replace swaps out whichever fragment is showing, pre-search or results, for the same
        // suggestions instance.
        ft.replace(R.id.search_framelayout, searchingFragment);
        ft.commit();
    }

    /**
     * 显示搜索结果
     */
    private void showSearchResultFragment(String keyword) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A fresh results fragment receives the keyword only through its arguments bundle under
        // the key keyword.
        if (searchResultFragment == null) {
            searchResultFragment = new SearchResultFragment();

            Bundle bundle = new Bundle();
            bundle.putString("keyword", keyword);
            Log.d("SearchActivity", "new keyword:" + keyword);
            searchResultFragment.setArguments(bundle);
        } else {
            // For an existing fragment the arguments are updated in place and refreshTabs is called. This
            // lets an already-shown fragment pick up the new keyword.
            Bundle bundle = searchResultFragment.getArguments();
            bundle.putString("keyword", keyword);
            Log.d("SearchActivity", "update keyword:" + keyword);
            searchResultFragment.refreshTabs(keyword);
        }

        // The same results instance is put back into the container each time, whether just built
        // or updated above.
        ft.replace(R.id.search_framelayout, searchResultFragment);
        ft.commit();
    }

}
