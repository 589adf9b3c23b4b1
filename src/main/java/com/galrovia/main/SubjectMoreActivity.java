/*
 * Shows a paged list of subject tags, either for one group or for the hot zone index (chosen by an
 * intent extra), and opens a tag's article list when a row is tapped. onCreate reads the extras,
 * sets the titles and makes the first request. Each successful response appends items to the
 * adapter, stores the server's next page number in page and switches pull-from-end on or off.
 * Pulling from the end calls onRefresh, which repeats whichever loader loadIndex selects while
 * page is nonzero. The adapter is created on the first successful response, so the list shows its
 * empty view until then.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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
import unnamed.SubjectListResponse;
import unnamed.SubjectListResponse.SubjectItem;

public class SubjectMoreActivity extends BaseActivity implements OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private static final String TAG = "SubjectMoreActivity";

	private PullToRefreshListView listView;
	private ImageView backButton;

	private SubjectAdapter adapter;

	/**
	 * Page to request next. It starts at 1 and is then replaced by each response's nextPage, where
	 * 0 means there are no further pages.
	 */
	private int page = 1;
	/**
	 * Group id sent in group requests; it is 0 when the intent carries no extra_group_id.
	 */
	private int groupId = 0;
	// true when the hot zone list is shown, so further pages come from the same endpoint
	private boolean loadIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int isHotZone = getIntent().getIntExtra("extra_is_hotzone_index", 0);// 1:hotzone,0:group
		groupId = getIntent().getIntExtra("extra_group_id", 0);
		String groupName = getIntent().getStringExtra("extra_group_name");
		// Any nonzero extra counts as hot zone, matching the isHotZone == 0 test below, so a value
		// of 2 selects the index endpoint too.
		loadIndex = isHotZone != 0;
		setContentView(R.layout.activity_subjectmore);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		// Pulling stays off until a response reports a next page.
		listView.setMode(Mode.DISABLED);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(findViewById(R.id.empty));

		TextView title = (TextView) findViewById(R.id.subject_name);
		if (isHotZone == 0) {
			title.setText(groupName);
			loadGroupSubjects();
		} else {
			((TextView) findViewById(R.id.title)).setText("更多商圈");
			title.setVisibility(View.GONE);
			loadIndexSubjects();
		}
	}

	/**
	 * Serializes the city, the current page, a fixed page size of 20 and the group id to JSON,
	 * then returns it after AppContext.sign. It must be rebuilt for each request because page
	 * changes between calls.
	 */
	private String buildGroupRequest() {
		ApiParams.SubjectGroupParams params = new ApiParams.SubjectGroupParams();
		params.cityId = CityManager.getInstance().getCityId();
		params.page = page;
		params.pageSize = 20;
		params.groupId = groupId;

		Gson jsonSerializer = new Gson();
		String queryString = jsonSerializer.toJson(params);
		queryString = AppContext.getInstance().sign(queryString);
		return queryString;
	}

	private void loadGroupSubjects() {
		String postData = buildGroupRequest();
		RequestQueue requestQueue = RequestQueue.getInstance();
		// Both callbacks stop the refresh indicator, but only success advances page, so after a
		// failure the next pull asks for the same page again.
		requestQueue.add(new JsonRequest("http://api.example/tag/subject_info", postData,
				SubjectListResponse.class, new Response.Listener<SubjectListResponse>() {
					@Override
					public void onResponse(SubjectListResponse response) {
						if (adapter == null) {
							adapter = new SubjectAdapter();
							listView.setAdapter(adapter);
						}
						// Items are appended, not replaced, so each page extends the list.
						adapter.addItems(response.items);
						page = response.nextPage;
						listView.onRefreshComplete();
						// Example: a response with nextPage 3 stores 3 and enables pull-from-end;
						// one with nextPage 0 stores 0 and turns pulling off.
						if (page == 0) {
							listView.setMode(Mode.DISABLED);
						} else {
							listView.setMode(Mode.PULL_FROM_END);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse");
						listView.onRefreshComplete();
						error.printStackTrace();
					}
				}));
	}

	/**
	 * Same as buildGroupRequest but without a group id, for the index endpoint.
	 */
	private String buildIndexRequest() {
		ApiParams.SubjectIndexParams params = new ApiParams.SubjectIndexParams();
		params.cityId = CityManager.getInstance().getCityId();
		params.page = page;
		params.pageSize = 20;

		Gson jsonSerializer = new Gson();
		String queryString = jsonSerializer.toJson(params);
		queryString = AppContext.getInstance().sign(queryString);
		return queryString;
	}

	/**
	 * Mirrors loadGroupSubjects against the index endpoint, with identical response handling.
	 */
	private void loadIndexSubjects() {
		String postData = buildIndexRequest();
		RequestQueue requestQueue = RequestQueue.getInstance();
		requestQueue.add(new JsonRequest("http://api.example/tag/index_subject_info", postData,
				SubjectListResponse.class, new Response.Listener<SubjectListResponse>() {
					@Override
					public void onResponse(SubjectListResponse response) {
						if (adapter == null) {
							adapter = new SubjectAdapter();
							listView.setAdapter(adapter);
						}
						adapter.addItems(response.items);
						page = response.nextPage;
						listView.onRefreshComplete();
						if (page == 0) {
							listView.setMode(Mode.DISABLED);
						} else {
							listView.setMode(Mode.PULL_FROM_END);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse");
						listView.onRefreshComplete();
						error.printStackTrace();
					}
				}));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick:" + v);
		// Only the back button is registered with this listener.
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Page 0 means the last response had no next page. Instead of a request, a toast is shown
		// after a one-second delay and the pull indicator is released.
		if (page != 0) {
			if (loadIndex) {
				loadIndexSubjects();
			} else {
				loadGroupSubjects();
			}
		} else {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SubjectMoreActivity.this, "已经全部加载完了", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean headerShown) {
	}

	/**
	 * Holds the accumulated SubjectItems and binds each one to a row showing the tag name and its
	 * shop count.
	 */
	public class SubjectAdapter extends BaseAdapter {
		public class ViewHolder {
			public TextView nameView;
			public TextView countView;
			/**
			 * Copies of the bound item's tag, read back by the row click handler through the
			 * view's tag.
			 */
			public String tagName;
			public int tagId;
		}

		private ArrayList<SubjectItem> items = new ArrayList<SubjectItem>();
		private LayoutInflater inflater;

		public SubjectAdapter() {
			inflater = getLayoutInflater();
		}

		/**
		 * newitems must be non-null, since ArrayList.addAll throws on null.
		 */
		public void addItems(ArrayList<SubjectItem> newitems) {
			items.addAll(newitems);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id; items carry no stable id here.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			SubjectItem item = items.get(position);

			// Rows are recycled: a row is inflated and given a ViewHolder only when none is
			// offered, otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.subject_more_item, null);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.countView = (TextView) convertView.findViewById(R.id.count);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(item.tagName);
			holder.countView.setText(item.shopCount + "个店铺");
			// The holder's tag fields are overwritten on every bind, so a recycled row opens the
			// item it now shows.
			holder.tagId = item.tagId;
			holder.tagName = item.tagName;

			// The listener reads the holder from the clicked view rather than capturing item, so
			// it stays correct after recycling.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();

					Intent intent = new Intent(SubjectMoreActivity.this, TagArticleListActivity.class);
					// These are the extras TagArticleListActivity reads in onCreate.
					intent.putExtra("extra_tag_id", holder.tagId);
					intent.putExtra("extra_tag_name", holder.tagName);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}
}
