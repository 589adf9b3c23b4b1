/*
 * Creates a ListView and posts the article id to the like-list endpoint through
 * ArticleDetailLoader. On the callback it fills a UserListAdapter with the returned users, and
 * tapping a row opens that user's profile.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.ApiParams;
import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.UserInfo;
import unnamed.UserListAdapter;
import unnamed.UserListResponse;

/** The users who liked the article of the "article_id" argument; a tap opens the user's page. */
public class ArticleZanFragment extends Fragment implements DataCallback {
    private ListView listView;
    /**
     * Set only when data arrives; before that the list has no rows, so the click handler cannot
     * run and never reads it unset.
     */
    private UserListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's items directly because this list has no
                // header rows.
                AppContext.getInstance().openUserProfile(((UserInfo) adapter.getItem(position)).userId);
            }
        });
        final ApiParams.QueryParams params = new ApiParams.QueryParams();
        // If the article_id argument is missing, getInt returns 0.
        params.id = getArguments().getInt("article_id");
        new ArticleDetailLoader(this, new ArticleRequest() {
            @Override
            public void load(DataSourceCallback callback) {
                post("http://api.example/v2/like/articlelikelist", params, UserListResponse.class, callback);
            }
        }).load();
        return listView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        // Each non-null response replaces the adapter with a new one holding only that response's
        // users. A null response changes nothing.
        if (response != null) {
            adapter = new UserListAdapter(0);
            adapter.getItems().addAll(((UserListResponse) response).data.users);
            listView.setAdapter(adapter);
        }
    }
}
