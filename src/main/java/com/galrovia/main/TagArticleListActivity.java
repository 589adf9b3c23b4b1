/*
 * Lists articles for one tag, passed in by extra_tag_id and extra_tag_name, and opens an article's
 * detail when a row is tapped. onCreate sets the titles, including an HTML line with the tag name
 * coloured, and issues one request. On success the returned articles are appended to an
 * ArticleAdapter created on first use. Pull-to-refresh starts disabled, and onRefresh loads again
 * only while page is nonzero.
 */
package com.galrovia.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.ArticleAdapter;
import unnamed.ArticleItem;
import unnamed.ArticleListResponse;
import unnamed.CityManager;
import unnamed.JsonRequest;
import unnamed.LoginManager;
import com.google.gson.GsonBuilder;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;

public class TagArticleListActivity extends BaseActivity implements OnClickListener, PullToRefreshBase.OnRefreshListener2 {
	private static final String TAG = "TagArticleListActivity";

	private PullToRefreshListView listView;
	private ImageView backButton;

	private ArticleAdapter adapter;

	/**
	 * Sent as the request page. It starts at 0, which onRefresh treats as nothing more to load.
	 */
	private int page = 0;
	private int tagId = 0;
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_article_list);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		Intent intent = getIntent();

		tagId = intent.getIntExtra("extra_tag_id", 0);
		tagName = intent.getStringExtra("extra_tag_name");

		((TextView) findViewById(R.id.title)).setText(tagName);

		// Html.fromHtml turns the font tag into a coloured span around the quoted tag name.
		String formatString = "跟<font color='#16cfd0'>\"" + tagName + "\"</font>有关的内容";

		TextView title = (TextView) findViewById(R.id.subject_name);
		title.setText(Html.fromHtml(formatString));
		((TextView) findViewById(R.id.title)).setText(tagName);

		listView = (PullToRefreshListView) findViewById(R.id.pull_list_view);
		listView.setMode(Mode.DISABLED);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(findViewById(R.id.empty));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting one maps the list position to an adapter index, because the list
				// counts one row before the first item.
				ArticleItem item = (ArticleItem) adapter.getItems().get(position-1);
				AppContext.getInstance().openActivity(ArticleDetailActivity.class,item.url,item);
			}
		});
		
		loadArticles();
	}

	/**
	 * Builds the signed JSON body from user, city, channel, version, current page, a page size of
	 * 20, the fixed type "tag", the tag id and the sort order. disableHtmlEscaping keeps
	 * characters such as < and = literal in the JSON instead of Gson's default unicode escapes.
	 */
	private String buildArticleRequest(int tagId, String sortOrder) {
		ApiParams.TagArticleParams params = new ApiParams.TagArticleParams();
		params.userId = LoginManager.getInstance().getUserId();
		params.cityId = CityManager.getInstance().getCityId();
		params.appChannel = AppPrefs.getInstance().getAppChannel();
		params.appVersion = AppPrefs.getInstance().getAppVersion();
		params.page = page;
		params.pageSize = 20;
		params.type = "tag";
		params.tagId = tagId;
		params.sortOrder = sortOrder;

		GsonBuilder qb = new GsonBuilder();
		String queryString = qb.disableHtmlEscaping().create().toJson(params);
		queryString = AppContext.getInstance().sign(queryString);

		return queryString;
	}

	private void loadArticles() {
		// Articles from this call are requested sorted by "time".
		String postData = buildArticleRequest(tagId, "time");

		RequestQueue requestQueue = RequestQueue.getInstance();
		requestQueue.add(new JsonRequest("http://api.example/tag_article/list", postData,
				ArticleListResponse.class, new Response.Listener<ArticleListResponse>() {
					@Override
					public void onResponse(ArticleListResponse response) {
						// A null articles field leaves the list and adapter untouched, so the
						// empty view stays if nothing has loaded yet.
						if (response.articles != null) {
							if (adapter == null) {
								adapter = new ArticleAdapter(AppContext.getInstance().getContext());
								listView.setAdapter(adapter);
							}
							adapter.getItems().addAll(response.articles);
							adapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged; no list or refresh state is changed here.
						Log.d(TAG, "onErrorResponse");
						error.printStackTrace();
					}
				}));
	}

	@Override
	public void onClick(View v) {
		Log.d(TAG, "onclick:" + v);
		if (v == backButton) {
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// A nonzero page repeats loadArticles. Otherwise a toast appears after one second and the
		// pull indicator is released.
		if (page != 0) {
			loadArticles();
		} else {
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TagArticleListActivity.this, "已经全部加载完了", Toast.LENGTH_SHORT).show();
					listView.onRefreshComplete();
				}
			}, 1000);
		}
	}

	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean headerShown) {
	}

}
