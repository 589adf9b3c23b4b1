/*
 * Lists users for a user id and a list type, both read from the arguments. A FollowListRequest
 * built from them is loaded through ArticleDetailLoader, and the first page arrives in
 * onDataLoaded. A pull from the end calls loadMore on the same request and appends users to the
 * UserListAdapter. Tapping a row opens that user's profile through AppContext.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiResponse;
import unnamed.AppContext;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.FollowListRequest;
import unnamed.UserInfo;
import unnamed.UserListAdapter;
import unnamed.UserListResponse;

@Instrumented
public class TAFansOrFocusFragment extends Fragment implements DataCallback, PullToRefreshBase.OnRefreshListener2 
{
	private PullToRefreshListView listView;
	/**
	 * Declared as ArticleRequest but only ever set to a FollowListRequest, which lets onRefresh
	 * cast it back.
	 */
	private ArticleRequest model;
	private ArticleDetailLoader presenter;
	private UserListAdapter adapter;
	/**
	 * The int "type" argument. It goes to the request and to every adapter created here.
	 */
	private int listType;
	private View rootView;
	private int userId;
	
	public TAFansOrFocusFragment()
	{
		// Required empty public constructor
	}
	

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.ta_fans_fragment_layout, container, false);
		listView =(PullToRefreshListView) rootView.findViewById(R.id.person_information_common_list_pull_refresh_list_view);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setEmptyView(rootView.findViewById(R.id.list_loading));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// position includes a header row of the pull-to-refresh list, so 1 is subtracted.
				// For example, the first user row arrives as position 1 and reads item 0.
				UserInfo userInfo = ((UserInfo)adapter.getItem(position-1));
				AppContext.getInstance().openUserProfile(userInfo.userId);
				
			}
		});
		
		// getInt gives 0 for a missing key. getArguments() must not be null here.
		userId = getArguments().getInt("user_id");
		listType = getArguments().getInt("type");
		
		model = new FollowListRequest(userId, listType);
		presenter = new ArticleDetailLoader(this, model);
		// The first page arrives later through onDataLoaded.
		presenter.load();
		
		
		return rootView;
	}
	
	
	
	@Override
	public void onDataLoaded(ApiResponse responseData)
	{
		// A null response is ignored and the empty view stays on screen.
		if(responseData != null)
		{
			UserListResponse userListResponse = (UserListResponse) responseData;
			// The first load creates the adapter; loading more appends to it, creating it if no
			// first page arrived.
			adapter = new UserListAdapter(listType);
			// The users are nested under data, so data must not be null or this throws
			// NullPointerException.
			adapter.getItems().addAll(userListResponse.data.users);
			listView.setAdapter(adapter);
		}
	}



	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		// This cast holds because onCreateView stores a FollowListRequest in model.
		FollowListRequest requestModel = (FollowListRequest)(model);
			
			
	
		requestModel.loadMore(new ArticleRequest.DataSourceCallback() {
			
			@Override
			public void onDataLoaded(ApiResponse responseData) {
				if(responseData != null)
				{
					UserListResponse userListResponse = (UserListResponse) responseData;
					// This covers a pull that is answered before onDataLoaded set an adapter.
					if(adapter == null)
					{
						adapter = new UserListAdapter(listType);
						listView.setAdapter(adapter);
					}
					adapter.getItems().addAll(userListResponse.data.users);
					// The users were added straight into the adapter's list, so the list must be
					// told to redraw.
					adapter.notifyDataSetChanged();
				}
				
				// listView.onRefreshComplete() runs one second later, whether or not data arrived.
				listView.postDelayed(new Runnable(){
			         @Override
        	         public void run() {  
        		         listView.onRefreshComplete();
			         }
         		}, 1000);
			}
		});
	}



	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean isHeader)
	{
		
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The base class runs first, then VdsAgent is told.
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
