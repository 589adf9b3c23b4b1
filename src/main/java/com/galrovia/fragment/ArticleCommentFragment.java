/*
 * Builds a bare ListView and posts the article id to the comment-list endpoint through
 * ArticleDetailLoader, with this fragment as the callback. The returned comments are bound to the
 * list when onDataLoaded runs.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiParams;
import unnamed.ApiResponse;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;

/** The comments on the article of the "article_id" argument: who wrote each, and what. */
public class ArticleCommentFragment extends Fragment implements DataCallback {
    private ListView listView;

    /**
     * Shape of the parsed response: data.comments is a list of maps, and each map is read by the
     * keys userName and content.
     */
    static class CommentListResponse extends ApiResponse {
        Data data;

        static class Data {
            ArrayList<HashMap<String, String>> comments;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        final ApiParams.QueryParams params = new ApiParams.QueryParams();
        // Requires an arguments bundle; if the article_id key is missing, getInt returns 0.
        params.id = getArguments().getInt("article_id");
        new ArticleDetailLoader(this, new ArticleRequest() {
            @Override
            public void load(DataSourceCallback callback) {
                post("http://api.example/v2/comment/articlecommentlist", params, CommentListResponse.class, callback);
            }
        }).load();
        return listView;
    }

    @Override
    public void onDataLoaded(ApiResponse response) {
        // A null response leaves the list empty. Otherwise SimpleAdapter puts each map's userName
        // in the first line of a two-line row and its content in the second.
        if (response != null) {
            listView.setAdapter(new SimpleAdapter(getActivity(), ((CommentListResponse) response).data.comments,
                    android.R.layout.simple_list_item_2, new String[] {"userName", "content"},
                    new int[] {android.R.id.text1, android.R.id.text2}));
        }
    }
}
