/*
 * Inflates the list layout, starts loading the events and fills the list when the data source
 * calls back. Until then, the list's empty view shows the loading indicator.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galrovia.main.R;

import unnamed.ActivityAdapter;
import unnamed.ActivityListResponse;
import unnamed.ApiResponse;
import unnamed.ArticleDataSource;
import unnamed.ArticleRequest;

/** The event list: events near the device, nearest first. */
public class ActivityListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_list_fragment_layout, container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.activity_listview);
        // The loading view stands in while the list has no adapter or no rows, so it stays visible
        // if loading yields nothing.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));
        new ArticleDataSource().loadActivities(new ArticleRequest.DataSourceCallback() {
            @Override
            public void onDataLoaded(ApiResponse response) {
                // A null response sets no adapter and leaves the loading view showing. Otherwise
                // the response is cast to the event-list type.
                if (response != null) {
                    ActivityAdapter adapter = new ActivityAdapter();
                    adapter.getItems().addAll(((ActivityListResponse) response).items);
                    listView.setAdapter(adapter);
                }
            }
        });
        return rootView;
    }
}
