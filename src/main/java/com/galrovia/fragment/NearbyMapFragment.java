/*
 * Shows a list of map points of interest, first loaded through an ArticleDetailLoader driven by a
 * NearbyMapDataSource and later replaced by keyword search results from the same data source.
 * onCreateView builds the list and starts the load, while onDataLoaded and the search callback
 * fill a NearbyMapAdapter kept in the adapter field. Tapping a row passes its MapPoi to the
 * listener given to setItemSelectListener, if one is set.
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
import unnamed.MapPoi;
import unnamed.NearbyMapAdapter;
import unnamed.NearbyMapDataSource;
import unnamed.NearbyMapResponse;

@Instrumented
public class NearbyMapFragment extends Fragment implements DataCallback {

    /**
     * Optional; when null, row taps are only reported to the analytics agent.
     */
    private NearbyMapFragment.OnItemSelectListener itemSelectListener;
    /**
     * Null until the first load or search result arrives; both paths write this field and set it
     * on the list, so a tap reads the adapter the list is showing.
     */
    private NearbyMapAdapter adapter;

    public void setItemSelectListener(NearbyMapFragment.OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    private ListView listView;
    private ArticleDetailLoader presenter;
    private View rootView;
    private ArticleRequest dataSource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.map_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.map_listview);
        // The loading view stays visible while the list has no adapter or no rows, which covers
        // the time before the first response.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reports the tap to the GrowingIO agent before the app handles it.
                VdsAgent.onItemClick(this, adapterView, view, position, l);
                if(itemSelectListener != null) {
                    // The row is cast to MapPoi, so every item put into the adapter must be a
                    // MapPoi.
                    itemSelectListener.onItemSelected((MapPoi)adapter.getItem(position));
                }
            }
        });

        // The presenter keeps this data source, and search casts the field back to
        // NearbyMapDataSource, so the two must stay the same type.
        dataSource = new NearbyMapDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        presenter.load();
        return rootView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        // A null response leaves the list untouched, so the loading view stays up.
        if (response != null) {
            NearbyMapResponse mapResponse = (NearbyMapResponse) response;
            // Each load builds a fresh adapter, discarding rows from any earlier load or search.
            adapter = new NearbyMapAdapter();
            adapter.getItems().addAll(mapResponse.list);
            listView.setAdapter(adapter);
        }
    }


    public interface OnItemSelectListener {
        public void onItemSelected(MapPoi poi);
    }

    public void search(String key) {
        ((NearbyMapDataSource)dataSource).search(key, new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                if (response != null) {
                    final ListView listview = listView;
                    NearbyMapResponse mapResponse = (NearbyMapResponse) response;
                    // A search can finish before the initial load, so the adapter may need
                    // creating here; clearing before adding makes each search replace the previous
                    // results instead of appending.
                    if (adapter == null) {
                        adapter = new NearbyMapAdapter();
                    }

                    adapter.getItems().clear();
                    adapter.getItems().addAll(mapResponse.list);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Each lifecycle and visibility override calls super first, then reports the change to the
     * GrowingIO agent.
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
}
