/*
 * Shows nearby food and nearby activities as two tabs that share one pull-to-refresh list. The
 * selected tab is tracked only by the visibility of the two underline views, and every handler
 * checks them to choose a path. Food loads go through ArticleDetailLoader, which reports back to
 * onDataLoaded. Activity loads and tab switches call ArticleDataSource on a new thread and post
 * their results to the Handler stored in DataStore under "mainHandler". The first load waits for
 * lazyLoadFirst to check or request the location.
 */
package com.galrovia.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ApiResponse;
import unnamed.ActivityAdapter;
import unnamed.ActivityListResponse;
import unnamed.AppContext;
import unnamed.AppPrefs;
import unnamed.ArticleDataSource;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.DataStore;
import unnamed.LoadingManager;
import unnamed.NearbyAdapter;
import unnamed.NearbyFoodResponse;
import unnamed.ToastManager;

public class NearByActivity extends BaseActivity implements DataCallback, PullToRefreshBase.OnRefreshListener2 {

	private ImageView backButton;
	private PullToRefreshListView listView;
	private NearbyAdapter nearbyAdapter;
	
	/**
	 * Declared as ArticleRequest, but every use casts it to ArticleDataSource, the type assigned
	 * in initViews.
	 */
	private ArticleRequest dataSource;
	
	/**
	 * Built with this activity as its callback, so its loads end in onDataLoaded.
	 */
	private ArticleDetailLoader presenter;
	private TextView foodTabText;
	private TextView activityTabText;
	
	/**
	 * Underline visibility serves as the tab state: after any tab switch, exactly one of the two
	 * lines is VISIBLE.
	 */
	private View foodTabLine;
	private View activityTabLine;
	
	private ActivityAdapter activityAdapter;
	private TextView emptyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nearby_activity_layout);
		backButton = (ImageView) findViewById(R.id.back_imageview);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only the food adapter's rows on return; the activity adapter is not touched.
		if (nearbyAdapter != null) {
			nearbyAdapter.notifyDataSetChanged();
		}
	}
	
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.nearby_list_pull_refresh_list_view);
		listView.setOnRefreshListener(this);
		listView.setEmptyView(findViewById(R.id.empty));
		// BOTH sends pulls from the top and from the bottom to onRefresh, which tells them apart
		// with isRefreshFromStart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		emptyView = (TextView) findViewById(R.id.empty);
		// This first listener retries only the food load. showActivityTab replaces it when an
		// empty activity list arrives.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (foodTabLine.getVisibility() == View.VISIBLE) {
					presenter.load();
				}
			}
		});
		
		foodTabText = (TextView) findViewById(R.id.nearby_food_tab_textview);
		activityTabText = (TextView) findViewById(R.id.nearby_activity_tab_textview);
		
		foodTabLine = findViewById(R.id.nearby_food_tab_line);
		activityTabLine = findViewById(R.id.nearby_activity_tab_line);
		
		foodTabText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the food tab is not already selected, so repeated taps do not
				// reload.
				if (foodTabLine.getVisibility() == View.INVISIBLE) {
					foodTabText.setTextColor(Color.parseColor("#16cfd0"));
					activityTabText.setTextColor(Color.parseColor("#333333"));
					
					
					foodTabLine.setVisibility(View.VISIBLE);
					activityTabLine.setVisibility(View.INVISIBLE);
					
					// Clears old activity rows so they do not stay on the shared list while food
					// loads.
					if (activityAdapter != null) {
						activityAdapter.getItems().clear();
						activityAdapter.notifyDataSetChanged();
					}
					
					LoadingManager.getInstance().show();
					// Loads off the main thread. The results are posted to the main handler
					// because Android views may only be changed on the main thread.
					new Thread() {
						@Override
						public void run() {
							super.run();
							((ArticleDataSource) dataSource).loadFoods(new ArticleRequest.DataSourceCallback() {
								@Override
								public void onDataLoaded(final ApiResponse response) {
									((Handler) DataStore.getInstance().get("mainHandler")).post(new Runnable() {
										@Override
										public void run() {
											LoadingManager.getInstance().dismiss();
											if (response != null) {
												NearbyFoodResponse foodResponse = (NearbyFoodResponse) response;
												// A new adapter on each load replaces any earlier
												// food rows instead of appending to them.
												nearbyAdapter = new NearbyAdapter(AppContext.getInstance().getContext());
												if (foodResponse.items != null) {
													nearbyAdapter.getItems().addAll(foodResponse.items);
												}
												listView.setAdapter(nearbyAdapter);
											}
										}
									});
								}
							});
						}
					}.start(); 
				}
				
			}
		});
		
		activityTabText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (activityTabLine.getVisibility() == View.INVISIBLE) {
					showActivityTab();
				}
				
			}
		});
		
		
		// The data source must exist before the presenter that is given it, and lazyLoadFirst runs
		// only after both exist.
		dataSource = new ArticleDataSource();
		presenter = new ArticleDetailLoader(this, dataSource, true);
		lazyLoadFirst();
	}
	
	protected void lazyLoadFirst() {
		Log.d("NearByActivity", "lazyLoadFirst");
		// Any status other than "0" shows the presenter at once. "0" first asks AppPrefs for a
		// location.
		if (!AppPrefs.getInstance().getLocationStatus().equals("0")) {
            Log.d("NearByActivity", "presenter.show");
			presenter.show();
		} else {
			LoadingManager.getInstance().show();
			AppPrefs.getInstance().requestLocation(new AppPrefs.LocationListener() {

                @Override
                public void onLocationAccessed() {
                    Log.d("NearByActivity", "onLocationAccessed presenter.show");
                    presenter.show();
                }

				@Override
				public void onLocationFailed() {
					ToastManager.getInstance().show("获取定位信息失败");
					presenter.show();
				}
			});
		}
	}
	
	/**
	 * Presenter callback for the food list: replaces the adapter when a response arrives, then
	 * calls listView.onRefreshComplete() one second later, even for a null response.
	 */
	@Override
	public void onDataLoaded(ApiResponse response) {
		if (response != null) {
			NearbyFoodResponse foodResponse = (NearbyFoodResponse) response;
			nearbyAdapter = new NearbyAdapter(AppContext.getInstance().getContext());
			if (foodResponse.items != null) {
				nearbyAdapter.getItems().addAll(foodResponse.items);
			}
			listView.setAdapter(nearbyAdapter);
		}
		
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
		
	}
	
	/**
	 * Selects the activity tab and reloads its first page. It is called from the tab click and
	 * from the empty-view retry.
	 */
	private void showActivityTab() {
		activityTabText.setTextColor(Color.parseColor("#16cfd0"));
		foodTabText.setTextColor(Color.parseColor("#333333"));
		
		activityTabLine.setVisibility(View.VISIBLE);
		foodTabLine.setVisibility(View.INVISIBLE);
		
		// Clears the food rows so the shared list does not show them under the activity tab.
		if (nearbyAdapter != null) {
			nearbyAdapter.getItems().clear();
			nearbyAdapter.notifyDataSetChanged();
		}
		
		LoadingManager.getInstance().show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				((ArticleDataSource) dataSource).loadActivities(new ArticleRequest.DataSourceCallback() {
					@Override
					public void onDataLoaded(final ApiResponse response) {
						((Handler) DataStore.getInstance().get("mainHandler")).post(new Runnable() {
							@Override
							public void run() {
								LoadingManager.getInstance().dismiss();
								// The adapter is installed before the response is checked, so a
								// null response leaves an empty list, and the loading indicator is
								// dismissed in every case.
								activityAdapter = new ActivityAdapter();
								listView.setAdapter(activityAdapter);
								if (response != null) {
									ActivityListResponse activityResponse = (ActivityListResponse) response;
									if (activityResponse.items != null) {
										// An empty list shows the retry view and returns, leaving
										// the new, empty adapter on the list.
										if (activityResponse.items.size() == 0) {
											emptyView.setVisibility(View.VISIBLE);
											emptyView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (activityTabLine.getVisibility() == View.VISIBLE) {
														showActivityTab();
													} else {
														presenter.load();
													}
												}
											});
											return;
										}
										emptyView.setVisibility(View.GONE);
										activityAdapter.getItems().addAll(activityResponse.items);
									}
									// Also runs when items is null, notifying the new, empty
									// adapter.
									activityAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				});
			}
		}.start(); 
	}

	/**
	 * Serves both pull directions. When listView.isRefreshFromStart() is false, the next page is appended to the
	 * visible tab's adapter. Otherwise location is requested again and the visible tab reloads
	 * from scratch.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (!listView.isRefreshFromStart()) {
			if (foodTabLine.getVisibility() == View.VISIBLE) {
				((ArticleDataSource) dataSource).loadMoreFoods(new ArticleRequest.DataSourceCallback() {
					@Override
					public void onDataLoaded(ApiResponse response) {
						if (response != null) {
							NearbyFoodResponse foodResponse = (NearbyFoodResponse) response;
							if (foodResponse.items != null) {
								// Appends to the adapter made by the last full food load, or to a
								// new one when no full load has produced an adapter.
								if (nearbyAdapter == null) {
									nearbyAdapter = new NearbyAdapter(AppContext.getInstance().getContext());
									listView.setAdapter(nearbyAdapter);
								}
								nearbyAdapter.getItems().addAll(foodResponse.items);
								nearbyAdapter.notifyDataSetChanged();
							}
						}
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 1000);
					}
				});
			} else {
				((ArticleDataSource) dataSource).loadMoreActivities(new ArticleRequest.DataSourceCallback() {
					@Override
					public void onDataLoaded(ApiResponse response) {
						if (response != null) {
							ActivityListResponse activityResponse = (ActivityListResponse) response;
							if (activityResponse.items != null) {
								// Appends to the adapter left by the last full activity load.
								activityAdapter.getItems().addAll(activityResponse.items);
								activityAdapter.notifyDataSetChanged();
							}
						}
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 1000);
					}
				});
			}
		}else {
			// If location fails, a toast is shown, the refresh is completed and no reload happens.
			AppPrefs.getInstance().requestLocation(new AppPrefs.LocationListener() {
				
				@Override
				public void onLocationAccessed() {
					// A food reload goes through the presenter, which ends in onDataLoaded and its
					// delayed refresh completion.
					if (foodTabLine.getVisibility() == View.VISIBLE) {
						presenter.load();
					} else {
						// Repeats showActivityTab's load, but creates the adapter only for a
						// non-null response and ends the refresh one second later.
						new Thread() {
							@Override
							public void run() {
								super.run();
								((ArticleDataSource) dataSource).loadActivities(new ArticleRequest.DataSourceCallback() {
									@Override
									public void onDataLoaded(final ApiResponse response) {
										((Handler) DataStore.getInstance().get("mainHandler")).post(new Runnable() {
											@Override
											public void run() {
												LoadingManager.getInstance().dismiss();
												if (response != null) {
													ActivityListResponse activityResponse = (ActivityListResponse) response;
													activityAdapter = new ActivityAdapter();
													if (activityResponse.items != null) {
														activityAdapter.getItems().addAll(activityResponse.items);
													}
													listView.setAdapter(activityAdapter);
												}
												listView.postDelayed(new Runnable() {
													@Override
													public void run() {
														listView.onRefreshComplete();
													}
												}, 1000);
											}
										});
									}
								});
							}
						}.start(); 
					}
				}
				
				@Override
				public void onLocationFailed() {
					ToastManager.getInstance().show("获取定位信息失败");
					listView.onRefreshComplete();
				}
			});
			
		}
	}

	/**
	 * Required by OnRefreshListener2; no work is needed before a pull refreshes.
	 */
	@Override
	public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean state) {
		
	}
	
	
}
