/*
 * Lists positions as LocationInfo rows, first from an ArticleDetailLoader backed by a
 * PositionDataSource and then from keyword searches on the same source. A tapped row is passed to
 * an OnPositionSelectListener. onCreateView builds the list and starts the load, onDataLoaded
 * fills a new PositionAdapter, and search refills the adapter kept in the shared field. A search
 * empties the current rows right away, so the loading view shows while the query runs.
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
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.LocationInfo;
import unnamed.PositionAdapter;
import unnamed.PositionDataSource;
import unnamed.PositionResponse;

@Instrumented
public class NearbyPositionFragment extends Fragment implements DataCallback {

    /**
     * Null means taps are only reported to the analytics agent.
     */
    private OnPositionSelectListener itemSelectListener;
    /**
     * Null until a load or search result arrives; onDataLoaded replaces it while search reuses it.
     */
    private PositionAdapter adapter;
    private ListView listView;
    private ArticleDetailLoader presenter;
    private View rootView;
    private ArticleRequest dataSource;

    public void setItemSelectListener(OnPositionSelectListener listener) {
        itemSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.map_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    VdsAgent.onItemClick(this, adapterView, view, position, l);
                    if(itemSelectListener != null) {
                        // Row positions index the adapter's data list, so its entries must be
                        // LocationInfo.
                        itemSelectListener.onItemSelected((LocationInfo)adapter.getItem(position));
                    }
            }
        });
        // Set after the click listener; it shows the loading view whenever the adapter is missing
        // or empty.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));

        // search casts this field back to PositionDataSource, so it must keep that type.
        dataSource = new PositionDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();
        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        if (response != null) {
            PositionResponse positionResponse = (PositionResponse) response;
            // A fresh adapter per load drops rows left by any earlier search.
            adapter = new PositionAdapter();
            adapter.getData().addAll(positionResponse.list);
            listView.setAdapter(adapter);
        }
    }

    public interface OnPositionSelectListener {
        public void onItemSelected(LocationInfo info);
    }

    public void search(String key) {
        // Clearing before the request makes the old results disappear and the loading view return
        // until the callback refills the list; before the first load there is nothing to clear.
        if (adapter != null) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        ((PositionDataSource)dataSource).search(key, new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    PositionResponse positionResponse = (PositionResponse) response;
                    // The search can complete before the initial load does, so the adapter may
                    // still need creating here.
                    if(adapter == null) {
                        adapter = new PositionAdapter();
                    }

                    // Clearing again keeps only this search's rows, even if other rows were added
                    // while the request ran.
                    adapter.getData().clear();
                    adapter.getData().addAll(positionResponse.list);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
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
