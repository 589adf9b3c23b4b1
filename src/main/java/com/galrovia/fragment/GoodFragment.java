/*
 * Shows a paged list of goods for the current city. onCreateView sets up the list with pulling
 * disabled and calls loadGoods. loadGoods signs a JSON body built from the token, city id and page
 * field, then queues a JsonRequest. The response appends rows, stores the next page number and
 * turns pull-from-end on or off to match. Pulls call loadGoods again until page is 0, and reload
 * starts over at page 1 under a new requestGeneration. GoodAdapter renders each item and opens the
 * detail screen on tap.
 */
package com.galrovia.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.GoodDetailActivity;
import com.galrovia.main.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import unnamed.ApiParams;
import unnamed.AppContext;
import unnamed.CityManager;
import unnamed.GoodListResult;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoginManager;
import unnamed.RequestQueue;
import unnamed.ToastManager;
import com.android.volley.VolleyError;
import com.android.volley.Response;

@Instrumented
public class GoodFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2
{

    private PullToRefreshListView listView;
    private GoodAdapter adapter;
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Page number sent with the next request. It starts at 1, is set from each response's
     * nextPage, and 0 means there are no more pages.
     */
    private int page = 1;
    /**
     * Bumped on each reload, so responses to requests made before it are dropped.
     */
    private int requestGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.goodlist_fragment, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.pull_list_view);
        // Pulling stays off until the first successful response sets the mode. If the first load
        // fails, only reload() can try again.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshListener(this);
        listView.setEmptyView(rootView.findViewById(R.id.list_loading));
        // The first request goes out as soon as the view exists. Its response uses listView, which
        // must already be set above.
        loadGoods();

        return rootView;
    }

    /**
     * Drops the rows held and requests page 1 again, for the current city.
     */
    public void reload()
    {
        page = 1;
        requestGeneration++;
        // The existing adapter is cleared but stays attached, so the list empties at once while
        // page 1 loads.
        if (adapter != null) {
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
        loadGoods();
    }

    /**
     * Builds the request body from the token, the city id, the current page and a page size of 20.
     * The body is serialized with Gson and passed through AppContext.sign. Because page is read
     * here, it must hold the right value before loadGoods runs. For example, after a response with
     * nextPage 3, the next pull sends page 3.
     */
    private String buildRequestJson()
    {
        ApiParams.GoodListParams params = new ApiParams.GoodListParams();
        params.token = LoginManager.getInstance().getToken();
        params.cityId = CityManager.getInstance().getCityId();
        params.page = page;
        params.pageSize = 20;

        String json = new Gson().toJson(params);
        return AppContext.getInstance().sign(json);
    }

    private void loadGoods() {
        // The generation is captured when the request is queued. For example, a request is queued
        // at generation 0, reload() bumps the field to 1, and then the response arrives. The
        // numbers differ, so it adds no rows.
        final int generation = requestGeneration;
        String body = buildRequestJson();
        RequestQueue.getInstance().add(new JsonRequest("http://api.goods.example/good/list", body, GoodListResult.class, new Response.Listener<GoodListResult>()
        {
            @Override
            public void onResponse(GoodListResult goodListBean)
            {
                if (generation != requestGeneration) {
                    return;
                }
                Log.d("GoodFragment", "GoodListBean:" + goodListBean.message);
                Log.d("GoodFragment", "next page:" + goodListBean.nextPage);
                // The adapter is created on the first response only; later responses append to the
                // same one.
                if (adapter == null) {
                    adapter = new GoodAdapter();
                    listView.setAdapter(adapter);
                }
                adapter.addItems(goodListBean.items);
                // page takes the server's next page value, which decides the pull mode below and
                // the page sent in the next request.
                page = goodListBean.nextPage;
                listView.onRefreshComplete();
                // a next page of 0 means everything has been loaded
                if (page == 0) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GoodFragment", "onErrorResponse");
                error.printStackTrace();
                listView.onRefreshComplete();
                ToastManager.getInstance().show("获取数据失败");
            }
        }));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView)
    {
        // With nothing left to load, no request is made. The message shows and onRefreshComplete() runs after one
        // second.
        if (page == 0)
        {
            listView.postDelayed(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), "已经全部加载完了", Toast.LENGTH_SHORT);
                    if (!(toast instanceof Toast)) {
                        toast.show();
                    } else {
                        VdsAgent.showToast((Toast) toast);
                    }
                    listView.onRefreshComplete();
                }
            }, 1000L);

            return ;
        }
        loadGoods();
    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean refreshing)
    {

    }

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


    public class GoodAdapter extends BaseAdapter {
        /**
         * Rows shown by the list. reload() clears them and addItems appends to them; the list
         * object itself is never replaced.
         */
        private ArrayList<GoodListResult.GoodItem> items = new ArrayList<GoodListResult.GoodItem>();


        /**
         * Taken from the fragment when the adapter is built. The adapter is only built inside a
         * response, after onCreateView has set the field.
         */
        private LayoutInflater inflater =  GoodFragment.this.inflater;

        /**
         * Appends rather than replaces, so paging keeps earlier rows. Callers call
         * notifyDataSetChanged themselves.
         */
        public void addItems(ArrayList<GoodListResult.GoodItem> items) {
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so the same id can name a different item after
            // reload().
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GoodListResult.GoodItem item = items.get(position);
            ViewHolder viewHolder = null;
            // A new row view is inflated and its child views are cached in a ViewHolder tag;
            // recycled rows reuse the tag and skip the lookups. The bold name and strike-through
            // old price are set only here, because those paint settings carry over when a view is
            // reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.goodlist_item, null);
                viewHolder = new ViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.good_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.good_name);
                viewHolder.name.getPaint().setFakeBoldText(true);
                viewHolder.poiName = (TextView) convertView.findViewById(R.id.poi_name);
                viewHolder.poiName.setCompoundDrawablePadding(4);
                viewHolder.price = (TextView) convertView.findViewById(R.id.price);
                viewHolder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AppContext.loadImage(item.imageUrl, viewHolder.image);
            viewHolder.name.setText(item.name);
            viewHolder.poiName.setText(item.poiName);
            // The current price is prefixed with the item's own currency, while the old price
            // always gets a fixed currency sign.
            viewHolder.price.setText(item.currency + item.price);
            viewHolder.oldPrice.setText("¥"+item.originalPrice);

            // The listener is replaced on every bind, so a recycled row opens the item it now
            // shows, passing that item's id as "good_id".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Intent it = new Intent();
                    it.setClass(getActivity(), GoodDetailActivity.class);
                    it.putExtra("good_id", item.id);
                    startActivity(it);
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public TextView name;
            public TextView poiName;
            public TextView price;
            public TextView oldPrice;
        }
    }
}
