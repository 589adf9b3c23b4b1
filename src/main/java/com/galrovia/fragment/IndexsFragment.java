/*
 * Shows a list of index items in a SuperRecyclerView laid out on a six-column grid, loading them
 * through an IndexLoader. onCreateView builds the list, wires pull-to-refresh and load-more back
 * to this fragment, and then starts the first load. Refresh, load-more and reload all run the same
 * loadData call. The first non-null result creates the adapter and grid manager, later ones go to
 * adapter.update, and a null result only stops the refresh and more-progress indicators. Each
 * lifecycle override forwards its event to VdsAgent after the superclass call.
 */
package com.galrovia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

import unnamed.IndexAdapter;
import unnamed.IndexLoader;
import unnamed.IndexResponse;
import com.malinskiy.superrecyclerview.OnMoreListener;

@Instrumented
public class IndexsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView recyclerView;
    /**
     * Holds the latest non-null result. The span lookup reads this field rather than the first
     * list, so widths follow each update.
     */
    private ArrayList<IndexResponse.IndexItem> items;
    private IndexAdapter adapter;
    private LayoutInflater inflater;
    private Context context;

    IndexLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.context = getContext();
        recyclerView = (SuperRecyclerView) inflater.inflate(R.layout.indexs_fragment_layout, container, false);
        recyclerView.setRefreshingColorResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        recyclerView.setRefreshListener(this);
        recyclerView.setupMoreListener(this, 1);

        // The loader and the cached context are only set here, so reload needs onCreateView to
        // have run first.
        loader = new IndexLoader();
        loadData(context);
        return recyclerView;
    }

    public void reload(){
        loadData(context);
    }

    public void loadData(Context context)  {
        loader.load(new IndexLoader.IndexLoadListener() {
            @Override
            public void onLoaded(ArrayList<IndexResponse.IndexItem> data) {
                if (data != null) {
                    items = data;
                    // adapter doubles as the first-load flag: the adapter and layout manager are
                    // created once, and later results go through update.
                    if (adapter == null) {
                        adapter = new IndexAdapter(IndexsFragment.this,context, inflater, data);
                        recyclerView.setAdapter(adapter);
                        final GridLayoutManager manager = new GridLayoutManager(context, 6);
                        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int k = items.get(position).k;
                                if (k == 1 || k == 7 || k == 2) return 6;
                                if (k == 6) return 2;
                                return 3;
                            }
                        });
                        recyclerView.setLayoutManager(manager);
                    } else {
                        adapter.update(data);
                    }
                } else {
                    // A null result leaves the list as it is and only ends the refresh spinner and
                    // the load-more progress.
                    recyclerView.setRefreshing(false);
                    recyclerView.hideMoreProgress();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        loadData(context);
    }

    @Override
    public void onMoreAsked(int itemsCount, int maxLastVisiblePosition,int page) {
        // The paging arguments are not passed on, so load-more repeats the same request as a
        // refresh.
        loadData(context);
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
