/*
 * Shows one category of the signed-in user's orders in a pull-to-refresh list that loads the next
 * page when pulled from the end. The type given to newInstance selects the endpoint in
 * onCreateView. loadOrders posts a signed JSON string built from the token and pageIndex, and each
 * response appends to the shared OrderAdapter and moves pageIndex to the server's next page, where
 * zero means there are no more pages. Tapping a row opens payment, order details or coupons
 * depending on its status, and a delete button in the row's swipe layout deletes the order on the
 * server, then removes it from the list.
 */
package com.galrovia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrovia.main.CouponActivity;
import com.galrovia.main.MyOrderInfoActivity;
import com.galrovia.main.R;
import com.galrovia.main.wxapi.WXPayEntryActivity;
import com.daimajia.swipe.SwipeLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppContext;
import unnamed.ApiParams;
import unnamed.DeleteOrderResponse;
import unnamed.JsonRequest;
import com.google.gson.Gson;
import unnamed.LoadingManager;
import unnamed.LoginManager;
import unnamed.OrderListResponse;
import com.android.volley.VolleyError;
import unnamed.RequestQueue;
import com.android.volley.Response;

@Instrumented
public class OrderListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    /**
     * Starting endpoint; onCreateView overwrites it for types 1 to 4, and onRefresh reuses it for
     * later pages.
     */
    private String url = "http://api.example/good/my_order_list";
    /**
     * Progress and empty-state views, hidden or shown once a list response or error arrives.
     */
    private View mProgessView;
    private View mEmptyll;
    /**
     * Kept from onCreateView so the adapter can inflate rows.
     */
    private LayoutInflater inflater;

    /**
     * Stores the type in the arguments so it is still there when the fragment is re-created;
     * onCreate reads it back.
     */
    public static OrderListFragment newInstance(int type) {
        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putInt("order_type", type);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(fragmentArgs);
        return fragment;
    }

    /**
     * Page to request next; set from each response's nextPage, where 0 means the server reported
     * no further page.
     */
    private int pageIndex = 1;
    /**
     * Stays 1 when the fragment has no arguments.
     */
    private int orderType = 1;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // getInt returns 0 when the key is missing, which matches none of the URL branches, so the
        // initial URL stays.
        if (b != null)
            orderType = b.getInt("order_type");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("OrderListFragment", "onCreateView");
        this.inflater = inflater;
        View View = inflater.inflate(R.layout.fragment_order_list, container,false);
        listView = (PullToRefreshListView) View.findViewById(R.id.pull_list_view);
        listView.setOnRefreshListener(this);
        // Only a pull from the bottom triggers onRefresh, so a pull means load the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setEmptyView(View.findViewById(R.id.list_loading));
        mProgessView = View.findViewById(R.id.progress);
        mEmptyll = View.findViewById(R.id.empty_ll);
        Log.d("OrderListFragment", "mProgessView"+mProgessView+", mEmptyll:"+mEmptyll);

        // Example: newInstance(4) gives orderType 4 and selects the fourth endpoint; a type of 5
        // keeps whatever url already holds.
        if (orderType == 1) {
            url = "http://api.example/good/my_order_list";
        } else if (orderType == 2) {
            url = "http://api.example/good/no_use_order";
        } else if (orderType == 3) {
            url = "http://api.example/good/no_delivery_order";
        } else if (orderType == 4) {
            url = "http://api.example/good/no_pay_order";
        }
        // A re-created view starts again from page 1; clearing adapter makes the first response
        // attach a new adapter to the new list view instead of appending to one the new list never
        // shows.
        pageIndex = 1;
        adapter = null;
        loadOrders(url);
        return View;
    }

    @Override
    public void onResume() {
        // Here the agent is notified before super.onResume, the reverse of the other overrides.
        VdsAgent.onFragmentResume(this);
        super.onResume();
    }

    private String buildListParams() {
        ApiParams.OrderListParams p = new ApiParams.OrderListParams();
        p.token = LoginManager.getInstance().getToken();
        p.page = pageIndex;
        // Each request asks for 20 orders.
        p.pageSize = 20;
        Gson serializer = new Gson();
        String txt = serializer.toJson(p);
        // The JSON is signed by AppContext, and the signed string is what loadOrders passes to
        // JsonRequest as its parameters.
        return AppContext.getInstance().sign(txt);
    }

    private void loadOrders(String url) {
        String param = buildListParams();
        Log.d("OrderListFragment", "param:" + param);
        // Each response appends its orders instead of replacing them, so the list grows page by
        // page.
        RequestQueue.getInstance().add(new JsonRequest<OrderListResponse>(url, param, OrderListResponse.class,
                new Response.Listener<OrderListResponse>() {
            @Override
            public void onResponse(OrderListResponse response) {
                // Stops the shared loading indicator and the pull indicator before updating the
                // list.
                LoadingManager.getInstance().dismiss();
                Log.d("OrderListFragment", "next page:" + response.nextPage);
                listView.onRefreshComplete();
                // Example: nextPage 3 keeps pulling enabled and the next pull requests page 3;
                // nextPage 0 turns pulling off, and a later onRefresh shows the end-of-list toast
                // instead of loading.
                if (response.nextPage == 0) {
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
                pageIndex = response.nextPage;
                // Only the first response after onCreateView attaches an adapter; later pages
                // reuse it.
                if (adapter == null) {
                    adapter = new OrderAdapter();
                    listView.setAdapter(adapter);
                }
                adapter.addOrders(response.orders);
                adapter.notifyDataSetChanged();
                // Once any response arrives, the progress view is hidden and the empty layout made
                // visible.
                if (mEmptyll != null) {
                    mEmptyll.setVisibility(View.VISIBLE);
                }
                if (mProgessView != null) {
                    mProgessView.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure ends the indicators as success does but leaves pageIndex and the pull
                // mode alone, so pulling again retries the same page.
                LoadingManager.getInstance().dismiss();
                Log.d("OrderListFragment", "onErrorResponse");
                listView.onRefreshComplete();
                error.printStackTrace();
                mEmptyll.setVisibility(View.VISIBLE);
                mProgessView.setVisibility(View.GONE);
            }
        }));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPullbeforeRefresh(PullToRefreshBase refreshView, boolean hasMore) {
    }

    @Override
    public void onRefresh(PullToRefreshBase base) {
        Log.d("OrderListFragment", "loadPage:" + pageIndex);
        // A pageIndex of 0 comes from a response with nextPage 0, so no request is sent.
        if (pageIndex != 0) {
            loadOrders(url);
        }
        else {
            // After one second it shows a toast saying everything has been loaded, ends the
            // refresh and turns pulling off.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast toast;
                    toast = Toast.makeText(OrderListFragment.this.getActivity(), "已经全部加载完了", Toast.LENGTH_SHORT);
                    if (toast instanceof  Toast) {
                        VdsAgent.showToast((Toast) toast);
                    }
                    else {
                        toast.show();
                    }
                    listView.onRefreshComplete();
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }, 1000);
        }
    }

    /**
     * Same signing path as buildListParams, but the JSON carries only the token and the order id.
     */
    public String buildDeleteParams(String orderId) {
        ApiParams.DeleteOrderParams p = new ApiParams.DeleteOrderParams();
        p.token = LoginManager.getInstance().getToken();
        p.orderId = orderId;
        Gson serializer = new Gson();
        String txt = serializer.toJson(p);
        return AppContext.getInstance().sign(txt);
    }

    private void deleteOrder(final String orderId) {
        Log.d("OrderListFragment", "orderId:" + orderId);
        String param = buildDeleteParams(orderId);
        // The order is removed locally only when status is 1; any other status or a network error
        // shows a deletion-failed toast and leaves the list as it is.
        RequestQueue.getInstance().add(new JsonRequest<DeleteOrderResponse>("http://api.example/good/del_order",  param, DeleteOrderResponse.class, new Response.Listener<DeleteOrderResponse>() {
            @Override
            public void onResponse(DeleteOrderResponse response) {
                if (response.status == 1)
                    adapter.removeOrder(orderId);
                else {
                    Toast toast;
                    toast = Toast.makeText(OrderListFragment.this.getActivity(), "删除订单失败", Toast.LENGTH_SHORT);
                    if (toast instanceof Toast) {
                        VdsAgent.showToast((Toast) toast);
                    }
                    else {
                        toast.show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast toast;
                toast = Toast.makeText(OrderListFragment.this.getActivity(), "删除订单失败", Toast.LENGTH_SHORT);
                if (toast instanceof Toast) {
                    VdsAgent.showToast((Toast) toast);
                }
                else {
                    toast.show();
                }
            }
        }));
    }




    private OrderAdapter adapter;

    public class OrderAdapter extends BaseAdapter {

        /**
         * Holds orders from every loaded page in arrival order; getView and getItem index this
         * list by row position.
         */
        private ArrayList<OrderListResponse.OrderItem> orders = new ArrayList();

        /**
         * Appends without removing duplicates.
         */
        public void addOrders(ArrayList<OrderListResponse.OrderItem> c) {
            orders.addAll(c);
        }

        /**
         * Walks the list until it reaches an item whose orderId matches; when none does, rawItem
         * ends as null and that null is what gets passed to remove.
         */
        public void removeOrder(String orderId) {
            OrderListResponse.OrderItem item = null;
            Iterator iterator = orders.iterator();

            OrderListResponse.OrderItem rawItem;
            // identity comparison: orderId is the item's own id string
            do {
                if (!iterator.hasNext()) {
                    rawItem = null;
                    break;
                }

                rawItem = (OrderListResponse.OrderItem)iterator.next();
            } while(rawItem.orderId != orderId);

            item = rawItem;
            orders.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int pos) {
            return orders.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // The position doubles as the id, so an item's id changes when rows above it are
            // removed.
            return pos;
        }

        /**
         * Caches a row's views in its tag so a recycled row skips the findViewById lookups.
         */
        public class OrderViewHolder {
            public ImageView goodImage;
            public TextView goodName;
            public TextView statusText;
            public TextView countText;
            public Button deleteButton;
            public View itemFront;
            public SwipeLayout swipeLayout;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final OrderListResponse.OrderItem item = orders.get(position);
            final OrderViewHolder holder;

            if(view == null) {
                // Inflated without a parent, so the root layout params of the row layout are not
                // applied.
                view = inflater.inflate(R.layout.my_good_order_item, null);

                holder = new OrderViewHolder();
                holder.goodImage = (ImageView)view.findViewById(R.id.good_image);
                holder.goodName = (TextView)view.findViewById(R.id.good_name);
                holder.countText = (TextView)view.findViewById(R.id.count);
                holder.statusText = (TextView)view.findViewById(R.id.use_status);
                holder.deleteButton = (Button)view.findViewById(R.id.delete_order);
                holder.itemFront =  view.findViewById(R.id.order_item_front);
                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
                view.setTag(holder);
            } else {
                holder = (OrderViewHolder)view.getTag();
            }

            // Listeners are set on every bind, not only when the row is created, so a recycled row
            // acts on the item it now shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    deleteOrder(item.orderId);
                }
            });
            holder.itemFront.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // payStatus 0 opens WXPayEntryActivity with the order's details; otherwise
                    // goodType 1 opens MyOrderInfoActivity and any other type opens
                    // CouponActivity, each given only the order id.
                    if (item.payStatus == 0) {
                        Intent i = new Intent(getContext(), WXPayEntryActivity.class);
                        i.putExtra("good_id", item.goodId);
                        i.putExtra("good_name", item.good.name);
                        i.putExtra("good_count", item.count);
                        i.putExtra("order_id", item.orderId);
                        i.putExtra("order_createtime", item.createTime);
                        i.putExtra("order_amount", item.amount);
                        OrderListFragment.this.startActivity(i);
                    }
                    else {
                        if (item.goodType == 1) {
                            Intent intent1 = new Intent(getContext(),MyOrderInfoActivity.class);
                            intent1.putExtra("order_id", item.orderId);
                            OrderListFragment.this.startActivity(intent1);
                        }
                        else {
                            Intent intent2 = new Intent(getContext(), CouponActivity.class);
                            intent2.putExtra("order_id", item.orderId);
                            OrderListFragment.this.startActivity(intent2);
                        }
                    }
                }
            });

            holder.goodName.setText(item.good.name);
            AppContext.loadImage(item.good.imageUrl, holder.goodImage);
            holder.countText.setText(item.good.price + item.good.unit + "  x" + item.count);

            // Status text and swiping follow the same payStatus-then-goodType split as the click
            // handler: unpaid rows and goods with deliveryStatus 2 or 1 can swipe, other goods
            // cannot, and other types can swipe only once unusedCount is 0 or less.
            if (item.payStatus == 0) {
                holder.statusText.setTextColor(Color.parseColor("#F57D7D"));
                holder.statusText.setText("未付款");
                holder.swipeLayout.setSwipeEnabled(true);;
            }
            else {
                if (item.goodType == 1) {
                    if (item.deliveryStatus == 2) {
                        holder.statusText.setTextColor(Color.parseColor("#999999"));
                        holder.statusText.setText("交易关闭");
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
                    else if (item.deliveryStatus == 1) {
                        holder.statusText.setTextColor(Color.parseColor("#999999"));
                        holder.statusText.setText("未收货");
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
                    else {
                        // Only the text is cleared here, so a recycled row keeps the text colour
                        // it had before.
                        holder.statusText.setText("");
                        holder.swipeLayout.setSwipeEnabled(false);
                    }
                }
                else if (item.unusedCount > 0) {
                    holder.statusText.setTextColor(Color.parseColor("#16CFD1"));
                    // Example: unusedCount 3 shows the count 3 followed by the unused-coupon label
                    // in the accent colour, with swiping off.
                    holder.statusText.setText(item.unusedCount + "张电子券未使用");
                    holder.swipeLayout.setSwipeEnabled(false);
                }
                else {
                    holder.statusText.setTextColor(Color.parseColor("#999999"));
                    holder.statusText.setText("已使用");
                    holder.swipeLayout.setSwipeEnabled(true);
                }
            }


            return view;
        }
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);

    }
}
