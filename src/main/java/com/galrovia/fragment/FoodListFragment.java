/*
 * Shows a food article list that loads more rows when pulled from the end. onCreateView wires the
 * list and builds a FoodDataSource wrapped by an ArticleDetailLoader, which reports back through
 * onDataLoaded. It starts the first load once a city is known. The first result installs a fresh
 * adapter, onRefresh appends later pages to it, and loadFoods replaces its rows with the result of
 * requestFoods. All three paths share adapter and dataSource, so loadFoods must come after
 * onCreateView has created the data source.
 */
package com.galrovia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.galrovia.main.ArticleDetailActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.AppContext;
import com.umeng.analytics.MobclickAgent;
import unnamed.AppPrefs;
import unnamed.ApiResponse;
import unnamed.ArticleAdapter;
import unnamed.ArticleDetailLoader;
import unnamed.ArticleItem;
import unnamed.ArticleRequest;
import unnamed.DataCallback;
import unnamed.FoodDataSource;
import unnamed.FoodListResult;
import unnamed.LoadingManager;
import unnamed.ToastManager;

@Instrumented
public class FoodListFragment extends Fragment implements DataCallback,PullToRefreshBase.OnRefreshListener2
{
    private View rootView;
    private PullToRefreshListView listView;
    private ArticleDetailLoader presenter;
    private ArticleRequest dataSource;
    /**
     * Stays null until a response with items arrives. onDataLoaded replaces it, onRefresh creates
     * one if it is missing, and loadFoods does nothing without it.
     */
    private ArticleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.foodlist_fragment_layout, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.food_list_pull_refresh_list_view);
        listView.setOnRefreshListener(this);
        // Only pulling from the bottom is enabled, so the refresh callback works as load-more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The loading view shows while the list has no adapter or an empty one.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // the list has a header row, so positions start at 1
                ArticleItem item = (ArticleItem) adapter.getItems().get(position-1);
                MobclickAgent.onEvent(getActivity(),"FoodCard_ClickIntoContentPage");
                // Passes both the item's url and the item itself to openActivity for the detail
                // screen.
                AppContext.getInstance().openActivity(ArticleDetailActivity.class, item.url, item);
            }
        });
        dataSource = new FoodDataSource();
        presenter = new ArticleDetailLoader(this, dataSource);
        // A city id of "0" is treated as no city chosen yet, so location is requested first. Both
        // the success and failure callbacks still call load(), so the list loads even when
        // locating fails; failure only adds a toast.
        if (!AppPrefs.getInstance().getCityId().equals("0"))
        {
            presenter.load();
        } else
        {
            AppPrefs.getInstance().requestLocation(new AppPrefs.LocationListener() {
                @Override
                public void onLocationAccessed() {
                    presenter.load();
                }

                @Override
                public void onLocationFailed() {
                    ToastManager.getInstance().show("获取定位信息失败");
                    presenter.load();
                }
            });

        }
        return rootView;
    }


    @Override
    public void onDataLoaded(ApiResponse response)
    {

        // A null response skips the rows but still ends the refresh below. A non-null response is
        // cast to FoodListResult.
        if (response != null)
        {
            FoodListResult foodListResult = (FoodListResult) response;
            if (foodListResult.items != null)
            {
                // A new adapter is built on every call, so rows from earlier pages are dropped and
                // only this result is shown.
                adapter = new ArticleAdapter(AppContext.getInstance().getContext());
                adapter.getItems().addAll(foodListResult.items);

                listView.setAdapter(adapter);
            }
        }
        // onRefreshComplete runs one second later, whether or not any rows arrived.
        listView.postDelayed(new Runnable() {
            public void run() {
                listView.onRefreshComplete();
            }
        }, 1000L);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        // When isRefreshFromStart() returns false, the next page is fetched straight from dataSource and appended
        // to the current adapter. Otherwise presenter.loadMore() takes over.
        if (!listView.isRefreshFromStart())
        {
            dataSource.loadMore(new ArticleRequest.DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        FoodListResult foodListResult = (FoodListResult) response;
                        if (foodListResult.items != null) {
                            // If no first page has arrived yet, the adapter is created and
                            // attached here before the new rows are added.
                            if (adapter == null) {
                                adapter = new ArticleAdapter(AppContext.getInstance().getContext());
                                listView.setAdapter(adapter);
                            }
                            adapter.getItems().addAll(foodListResult.items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    listView.postDelayed(new Runnable() {
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000L);
                }
            });
        } else
        {
            presenter.loadMore();
        }
    }


    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean refreshStarted)
    {

    }

    /**
     * Shows the loading overlay and asks the data source for foods matching businessspeicalId and
     * poiName. Any response dismisses the overlay. Rows are replaced only when an adapter already
     * exists, so a call made before the first page arrives leaves the list unchanged.
     */
    public void loadFoods(int businessspeicalId,String poiName)
    {
        LoadingManager.getInstance().show();
        // The cast relies on dataSource being the FoodDataSource made in onCreateView. Before
        // onCreateView has run, the field is null.
        FoodDataSource dataSource = (FoodDataSource) this.dataSource;
        dataSource.requestFoods(businessspeicalId, poiName, new ArticleRequest.DataSourceCallback() {


            @Override
            public void onDataLoaded(ApiResponse response) {
                LoadingManager.getInstance().dismiss();
                if (response != null) {
                    FoodListResult foodListResult = (FoodListResult) response;
                    if (foodListResult.items != null) {
                        if (adapter != null) {
                            adapter.getItems().clear();
                            adapter.getItems().addAll(foodListResult.items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each lifecycle override below calls super first and then reports the event to VdsAgent.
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
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        VdsAgent.setFragmentUserVisibleHint(this, visible);
    }
}
