/*
 * Shows a paged list of subject images, and tapping one opens ActivityTopicActivity with that
 * subject's id and title. loadSubjects builds a signed JSON body for currentPage and queues it on
 * the shared RequestQueue. On success it appends the items to the inner SubjectAdapter and stores
 * the server's nextPage in currentPage. A nextPage of 0 marks the end: pulling is disabled, and
 * onRefresh only shows a toast. The adapter is kept when the view is destroyed, so a new view
 * reuses it instead of loading again.
 */
package com.galrovia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.galrovia.main.ActivityTopicActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.CityManager;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;
import unnamed.SubjectPageResponse;

@Instrumented
public class SubSubjectFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2
{
	private PullToRefreshListView listView;
	/**
	 * Null until the first successful response, and kept when the view is destroyed.
	 */
	private SubjectAdapter adapter;
	/**
	 * The page to request next. It starts at 1 and is replaced by the server's nextPage after each
	 * success, where 0 means there are no more pages.
	 */
	private int currentPage=1;

	public SubSubjectFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d("SubSubjectFragment", "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_sub_subject,
				container, false);

		listView=(PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setEmptyView(rootView.findViewById(R.id.list_loading));
		
		// A view made again (the old one was thrown away) shows the subjects already loaded.
		if (adapter != null) {
			listView.setAdapter(adapter);
		} else {
			loadSubjects();
		}
		return rootView;
	}

	@Override
	public void onResume()
	{
		// Unlike onPause, VdsAgent is told here before the base class runs.
		VdsAgent.onFragmentResume(this);
		super.onResume();

	}

	/**
	 * Serialises the city id, the page index and a fixed page size of 20 with Gson. It returns
	 * what AppContext.sign makes of that JSON, and the result is sent as the request body. For
	 * example, page 2 gives page=2 and pageSize=20 before signing.
	 */
	private String buildRequestBody(int pageIndex)
	{
		ApiParams.PageParams pageParams = new ApiParams.PageParams();
		pageParams.cityId = CityManager.getInstance().getCityId();
		pageParams.page = pageIndex;
		pageParams.pageSize = 20;
		Gson serializer = new Gson();
		String jsonParams = serializer.toJson(pageParams);
		AppContext appContext = AppContext.getInstance();
		return appContext.sign(jsonParams);
	}

	/**
	 * Each call queues its own request for the current value of currentPage. Both the success and
	 * the error listener end the pull refresh.
	 */
	private void loadSubjects()
	{
		String body = buildRequestBody(currentPage);
		JsonRequest request = new JsonRequest("http://apiv417.example/subject/index", body,
				SubjectPageResponse.class, new Response.Listener<SubjectPageResponse>()
				{

					@Override
					public void onResponse(SubjectPageResponse response)
					{
						Log.d("SubSubjectFragment", "next_page:"+response.nextPage+"loadingPage:"+currentPage);
						// A page already left has no activity for the adapter; a new view asks again.
						if (getActivity() == null) {
							return;
						}
						// The first success creates and attaches the adapter. Later pages reuse
						// it.
						if(adapter==null){
							adapter  = new SubjectAdapter(getActivity());	
							listView.setAdapter(adapter);
						}
						
						adapter.addItems(response.items);
						// For example, nextPage 3 makes the next pull ask for page 3.
						currentPage=response.nextPage;
						listView.onRefreshComplete();
						
						
						// 0 disables pulling, so no further request can start from the list. Any
						// other value turns pulling from the end back on.
						if(currentPage==0){
							listView.setMode(PullToRefreshBase.Mode.DISABLED);

						}else{
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						}
						// Items were added straight into the adapter's list, so the list must be
						// told to redraw.
						adapter.notifyDataSetChanged();
					}

				}, new Response.ErrorListener()
				{

					// Errors end the refresh and show a toast. currentPage is unchanged, so the next
					// pull requests the same page again.
					@Override
					public void onErrorResponse(VolleyError error)
					{
						listView.onRefreshComplete();
						if (getActivity() != null) {
							Toast toast = Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						}
					}

				});
		// The callbacks run later, possibly after the view or activity is gone. That is why
		// onResponse checks getActivity first.
		RequestQueue.getInstance().add(request);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * This is an inner class so its click handler can call the fragment's startActivity. Items
	 * stay in arrival order across pages. addItems does not notify, so callers must call
	 * notifyDataSetChanged.
	 */
	public class SubjectAdapter extends BaseAdapter
	{

		private Activity activity;
		private LayoutInflater inflater;
		private ArrayList<SubjectPageResponse.SubjectItem> items = new ArrayList<SubjectPageResponse.SubjectItem>();

		/**
		 * The activity must not be null, because its inflater is taken at once.
		 */
		public SubjectAdapter(Activity a)
		{
			activity = a;
			inflater = activity.getLayoutInflater();
		}

		public void addItems(ArrayList<SubjectPageResponse.SubjectItem> newItems)
		{
			items.addAll(newItems);
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position serves as the id, so an id changes if items before it change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final SubjectPageResponse.SubjectItem item = items.get(position);

			View view = null;
			// A recycled row is reused when one is given. Otherwise subject_item is inflated
			// without a parent.
			if (convertView == null)
			{
				view = inflater.inflate(R.layout.subject_item, null);
			}
			else
			{
				view = convertView;
			}
			// A new listener is set on every bind, so a recycled row opens the item it shows now.
			view.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					Intent intent=new Intent();
					intent.putExtra("data_id", item.id);
					intent.putExtra("topic_title",item.title);
					intent.setClass(activity, ActivityTopicActivity.class);
					startActivity(intent);
				}
			});
			// The root of subject_item must be an ImageView, or this cast throws
			// ClassCastException.
			ImageView iv = (ImageView) view;
			AppContext.loadImage(item.imageUrl, iv);
			return view;
		}
	}

	/**
	 * Loads the next page while currentPage is not 0. At 0 it waits one second, then shows the
	 * all-loaded toast, ends the refresh and disables pulling.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView)
	{
		Log.d("SubSubjectFragment", "loadPage:"+currentPage);
		if(currentPage!=0){
			loadSubjects();
		}else{
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					Toast toast = Toast.makeText(getActivity(), "已经全部加载完了", Toast.LENGTH_SHORT);
					// toast comes straight from makeText, so this test is false and the VdsAgent
					// branch runs.
					if (!(toast instanceof Toast)) {
						toast.show();
					} else {
						VdsAgent.showToast(toast);
					}
					listView.onRefreshComplete();
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}, 1000);
			
		}
		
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
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The base class runs first, then VdsAgent receives the new visibility.
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
