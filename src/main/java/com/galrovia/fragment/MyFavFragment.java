/*
 * Shows a user's favourites in one pull-to-refresh list and switches between three data sets with
 * the article, good and shop tabs. The user id comes from the "user_id" argument and is given to
 * an ArticleFavRequest and a ShopFavRequest. Articles load through ArticleDetailLoader into
 * onDataLoaded. The good tab uses shopRequest and a ShopAdapter, while the shop tab uses
 * articleRequest.loadGoods and a GoodAdapter. The visible underline view records which tab is
 * selected, and onRefresh reads it to decide what to load next. Each adapter is built on the first
 * successful load of its tab and reused on later visits.
 */
package com.galrovia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import unnamed.ArticleRequest.DataSourceCallback;
import unnamed.ApiResponse;
import unnamed.ArticleAdapter;
import unnamed.ArticleFavRequest;
import unnamed.ArticleListResponse;
import unnamed.DataCallback;
import unnamed.ArticleDetailLoader;
import unnamed.GoodAdapter;
import unnamed.GoodListResponse;
import unnamed.GoodsResponse;
import unnamed.LoadingManager;
import unnamed.ShopAdapter;
import unnamed.ShopFavRequest;

/**
 * Marked for GrowingIO instrumentation. The lifecycle overrides at the end forward each event to
 * VdsAgent.
 */
@Instrumented
public class MyFavFragment extends Fragment implements DataCallback, PullToRefreshBase.OnRefreshListener2 {

    private View rootView;

    private ArticleDetailLoader requestHelper;
    private ArticleFavRequest articleRequest;
    private ShopFavRequest shopRequest;

    private PullToRefreshListView listView;
    private ArticleAdapter articleAdapter;

    /**
     * Read once from the arguments in onCreateView. Bundle.getInt returns 0 if the key is absent.
     */
    private int userId;

    /**
     * The selected and normal label colours, parsed once in the constructor.
     */
    private int tabSelectedColor;
    private int tabNormalColor;

    private TextView articleTab;
    private TextView shopTab;
    private TextView goodTab;

    /**
     * Tab underlines. The one that is VISIBLE marks the selected tab; onRefresh and the article
     * and good click handlers test it.
     */
    private View articleTabLine;
    private View shopTabLine;
    private View goodTabLine;

    /**
     * shopAdapter serves the good tab and goodAdapter serves the shop tab. Each stays null until
     * its tab's first non-null response arrives.
     */
    private ShopAdapter shopAdapter = null;
    private GoodAdapter goodAdapter;

    public MyFavFragment() {
            tabSelectedColor = Color.parseColor("#16cfd0");
            tabNormalColor = Color.parseColor("#333333");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.mine_fav_fragment_layout,container, false);

        listView = (PullToRefreshListView) rootView.findViewById(R.id.mine_fav_list_pull_refresh_list_view);
        listView.setOnRefreshListener(this);

        // A pull from the end of the list is what calls onRefresh to load more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The list_loading view is shown while the list has no items.
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));

        articleTab = (TextView)rootView.findViewById(R.id.my_fav_article_tab_textview);
        shopTab = (TextView)rootView.findViewById(R.id.my_fav_shop_tab_textview);
        goodTab = (TextView)rootView.findViewById(R.id.my_fav_good_tab_textview);

        goodTabLine = rootView.findViewById(R.id.my_collection_good_tab_line);
        articleTabLine = rootView.findViewById(R.id.my_collection_recommend_tab_line);
        shopTabLine = rootView.findViewById(R.id.my_collection_shop_tab_line);


        articleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // The pull mode is reset on every tap, before the visibility check, so it follows
                // canLoadArticles even when this tab is already selected.
                if(articleRequest.canLoadArticles())
                {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }else
                {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // Only a switch from another tab recolours the labels and calls showArticles.
                // Tapping the tab that is already selected does neither.
                if(articleTabLine.getVisibility() == View.INVISIBLE) {
                    articleTab.setTextColor(tabSelectedColor);
                    shopTab.setTextColor(tabNormalColor);
                    goodTab.setTextColor(tabNormalColor);

                    articleTabLine.setVisibility(View.VISIBLE);
                    shopTabLine.setVisibility(View.INVISIBLE);
                    goodTabLine.setVisibility(View.INVISIBLE);

                    showArticles();
                }
            }
        });

        goodTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // The good tab takes its pull mode from shopRequest, not from articleRequest.
                if(shopRequest.canLoadGoods())
                {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }else
                {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                if(goodTabLine.getVisibility() == View.INVISIBLE) {

                    goodTab.setTextColor(tabSelectedColor);
                    shopTab.setTextColor(tabNormalColor);
                    articleTab.setTextColor(tabNormalColor);

                    goodTabLine.setVisibility(View.VISIBLE);
                    articleTabLine.setVisibility(View.INVISIBLE);
                    shopTabLine.setVisibility(View.INVISIBLE);

                    showGoods();
                }
            }
        });

        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // This tab has no visibility check, so every tap recolours the labels and runs
                // showShops again. Once goodAdapter exists, showShops just reuses it.
                if(articleRequest.canLoadShops())
                {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }else
                {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                shopTab.setTextColor(tabSelectedColor);
                articleTab.setTextColor(tabNormalColor);
                goodTab.setTextColor(tabNormalColor);

                articleTabLine.setVisibility(View.INVISIBLE);
                shopTabLine.setVisibility(View.VISIBLE);
                goodTabLine.setVisibility(View.INVISIBLE);

                showShops();
            }
        });

        Bundle bundle = getArguments();
        // getArguments() must return a Bundle here, or this line throws.
        userId = bundle.getInt("user_id");

        // Both requests are created after the click handlers above, but those handlers run only
        // once the view is shown, and by then both are set.
        articleRequest = new ArticleFavRequest(userId);

        requestHelper = new ArticleDetailLoader(this, articleRequest);

        // The article list loads first, and its result arrives in onDataLoaded.
        requestHelper.load();

        shopRequest = new ShopFavRequest(userId);

        return rootView;
    }

    /**
     * Reuses the article adapter once it exists; until then it loads again through ArticleDetailLoader,
     * which ends in onDataLoaded.
     */
    public void showArticles()
    {
        if(articleAdapter==null){

            requestHelper.load();

        }else
        {
            listView.setAdapter(articleAdapter);
        }
    }

    public void showGoods()
    {
        // shopAdapter stays null until onGoodsLoaded runs, so each visit to the good tab fetches
        // the first page again until a non-null response arrives.
        if(shopAdapter == null)
        {
            LoadingManager.getInstance().show();
            shopRequest.loadFirstPage(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    // The loading indicator is dismissed whether or not a response came back.
                    LoadingManager.getInstance().dismiss();
                    if (response != null) {
                        onGoodsLoaded((GoodsResponse) response);
                    }
                }
            });
        }
        else{

            listView.setAdapter(shopAdapter);
        }
    }

    /**
     * Completes any pending refresh, reuses or creates the ShopAdapter, and replaces its items
     * with this page. It then sets the pull mode from total: a total of 0 disables pulling, and
     * any other value allows pulling from the end.
     */
    public void onGoodsLoaded(GoodsResponse goodsResponse)
    {
        listView.onRefreshComplete();
        if (shopAdapter == null)
        {
            shopAdapter = new ShopAdapter();
        }

        shopAdapter.setItems(goodsResponse.items);
        listView.setAdapter(shopAdapter);
        if (goodsResponse.total == 0)
        {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        shopAdapter.notifyDataSetChanged();

    }

    public void showShops()
    {
        // goodAdapter is created only on a non-null response, so a null result leaves it null and
        // the next tap asks again.
        if(goodAdapter == null)
        {
            LoadingManager.getInstance().show();
            articleRequest.loadGoods(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    LoadingManager.getInstance().dismiss();
                    // The refresh indicator and the loading view are both cleared before the null
                    // check.
                    listView.onRefreshComplete();
                    if (response == null) {
                        return;
                    }
                    GoodListResponse goodListResponse = (GoodListResponse) response;

                    goodAdapter = new GoodAdapter();
                    goodAdapter.setItems(goodListResponse.items);
                    listView.setAdapter(goodAdapter);

                }
            });


        }else
        {
            listView.setAdapter(goodAdapter);

        }
    }

    /**
     * ArticleDetailLoader callback for the article request. It stores the adapter that showArticles reuses
     * later.
     */
    @Override
    public void onDataLoaded(ApiResponse response) {
        // Each call builds a new ArticleAdapter in place of the old one and leaves the pull mode
        // unchanged.
        if (response != null)
        {
            ArticleListResponse temoResponse = (ArticleListResponse)response;
            articleAdapter = new ArticleAdapter();
            articleAdapter.setItems(temoResponse.items);
            listView.setAdapter(articleAdapter);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // The visible underline picks the branch. The article and good tabs load more, and the
        // shop branch starts no request.
        if (articleTabLine.getVisibility() == View.VISIBLE )
        {
            articleRequest.loadMoreArticles(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    if (response != null) {
                        ArticleListResponse moreArticleResponse = (ArticleListResponse) response;
                        if (articleAdapter == null) {
                            articleAdapter = new ArticleAdapter();
                            listView.setAdapter(articleAdapter);
                        }
                        // setItems replaces the adapter's current items with the response's items.
                        // The good branch below appends instead.
                        articleAdapter.setItems(moreArticleResponse.items);
                        articleAdapter.notifyDataSetChanged();
                    }

                    // onRefreshComplete() runs 1000 ms after the callback, whether the response was null or not.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 1000);

                }
            });
        }
        else if (goodTabLine.getVisibility() == View.VISIBLE)
        {
            shopRequest.loadMoreGoods(new DataSourceCallback() {
                @Override
                public void onDataLoaded(ApiResponse response) {
                    // onRefreshComplete() is called whether the response was null or not.
                    if(response != null)
                    {
                        if (shopAdapter == null)
                        {
                            shopAdapter = new ShopAdapter();
                            listView.setAdapter(shopAdapter);
                        }
                        // Appends this page to the current items. For example, with 10 items shown
                        // and 10 returned, the list then holds 20.
                        shopAdapter.getItems().addAll(((GoodsResponse) response).items);
                        shopAdapter.notifyDataSetChanged();
                    }
                    listView.onRefreshComplete();
                }
            });

        }
        else if (shopTabLine.getVisibility() == View.VISIBLE)
        {
        }

    }

    /**
     * Required by OnRefreshListener2. Nothing is done before a pull starts.
     */
    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean downOrUp) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This and the next three overrides pass each visibility and lifecycle change to the
        // GrowingIO agent after the superclass call.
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
