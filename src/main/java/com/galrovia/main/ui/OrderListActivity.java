/*
 * Shows the user's orders as a paged list with pull-to-refresh and loading of the next page while
 * scrolling. onCreate runs initView, which runs initData, which runs setListener, which ends by
 * calling autoRefresh, so the first load starts during creation. mParam holds the token, page size
 * and current page: refresh resets it to page 1, onLoadMore moves it to the next page, and a
 * failed next-page load moves it back. The adapter's state gates scrolling loads: 0 allows a load,
 * 1 is set while a next page is loading, and 3 is set once the server reports no next page.
 */
package com.galrovia.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galrovia.main.R;
import com.galrovia.main.adapter.OrderListAdapter;
import com.galrovia.main.framework.CmNotification;
import com.galrovia.main.framework.GsonRequest;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.pojo.Params;
import com.galrovia.main.retbean.OrderListBean;
import com.galrovia.main.utils.API;
import com.galrovia.main.utils.App;
import com.galrovia.main.utils.CmConstant;
import com.galrovia.main.utils.Helper;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

  private RelativeLayout mLeftBtn;
  private TextView mTitle;
  private PullToRefreshListView mOrderList;
  private OrderListAdapter mAdapter;
  private Params.OrderListParam mParam;
  private RelativeLayout mRefreshCon;
  private LinearLayout mNoData, mRefreshBtnLL;
  private ImageView mIvLoading;
  private TextView mRefreshBtn;
  private Animation mRotateAnim;
  /**
   * True only while the full-screen loading spinner from showLoading(true) is on, so a response
   * hides the spinner only when it was shown.
   */
  private boolean mIsShow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_list);
    initView();
  }

  private void initData() {
    initParams();
    mRotateAnim = Helper.getAnimation(this);
    mAdapter = new OrderListAdapter(this);
    mOrderList.setAdapter(mAdapter);
    mTitle.setText(getResources().getString(R.string.my_order_list));
    setListener();
  }

  private void setListener() {
    mLeftBtn.setOnClickListener(this);
    mRefreshBtn.setOnClickListener(this);
    
    mOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping an order opens OrderDetailActivity with that order's id.
        Order item = (Order) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("order_id", item.pOrderId);
        intent.setClass(OrderListActivity.this, OrderDetailActivity.class);
        startActivity(intent);
      }
      
    });

    mOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
      }

      @Override
      public void onPullbeforeRefresh(PullToRefreshBase<ListView> refreshView, boolean isPullDown) {}  
    });
    
   mOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {

     @Override
     public void onScrollStateChanged(AbsListView view, int scrollState) {}

     @Override
     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
         int totalItemCount) {

       // Any state other than 0 blocks further loads, which allows only one next-page request at a
       // time and stops loading after state 3.
       if (mAdapter.getState() != 0) {
         return;
       }

       if (totalItemCount == 0) {
         return;
       }

       // Load the next page when fewer than 3 items remain below the visible ones
       final boolean closeToEnd =
           ((totalItemCount - firstVisibleItem - visibleItemCount) < 3) ? true : false;
       final boolean isEmpty = (mAdapter.getCount() == 0) ? true : false;

       if (closeToEnd && !isEmpty) {
         mAdapter.setState(1);
         onLoadMore();
       }
     }
   });
   autoRefresh();
 }

  private void initView() {

    mLeftBtn = (RelativeLayout) findViewById(R.id.title_bar_left_menu);
    mTitle = (TextView) findViewById(R.id.tv_middle_name);
    mOrderList = (PullToRefreshListView) findViewById(R.id.prlv_order);
    mNoData = (LinearLayout) findViewById(R.id.ll_nodata);
    mRefreshCon = (RelativeLayout) findViewById(R.id.rl_refresh);
    mIvLoading = (ImageView) findViewById(R.id.iv_loading);
    mRefreshBtnLL = (LinearLayout) findViewById(R.id.ll_refresh_btn_con);
    mRefreshBtn = (TextView) findViewById(R.id.tv_refresh_btn);

    initData();
  }

  protected void refresh() {
    mParam.curpage = 1;
    loadData(false);
  }

  public void onLoadMore() {
    mParam.curpage++;
    loadData(true);
  }

  private void initParams() {
    mParam = new Params.OrderListParam();
    mParam.access_token = App.getConfig().getUserToken();
    mParam.perpage = CmConstant.PERPAGE;
    mParam.curpage = 1;
  }

  private void loadData(final boolean isNext) {
    query(new GsonRequest<OrderListBean>("https://apiv25.shop.example/v28/order/list", API.getParamsV25(getOrderParam()),
        OrderListBean.class, new Response.Listener<OrderListBean>() {

          @Override
          public void onResponse(OrderListBean bean) {
            mOrderList.onRefreshComplete();
            if (mIsShow) {
              showLoading(false);
            }
            // The state is reset to 0 first so that only a response saying there is no next page
            // leaves it at 3.
            mAdapter.setState(0);
            if (bean.isSuccess()) {
              if (isNext) {
                mAdapter.append(bean.body.pOrderList);
              } else {
                // A first-page load replaces the list; if it comes back empty, the no-data view
                // replaces the list.
                mAdapter.clear();
                mAdapter.append(bean.body.pOrderList);
                if (mAdapter.getCount() <= 0) {
                  mNoData.setVisibility(View.VISIBLE);
                  mOrderList.setVisibility(View.GONE);
                } else {
                  mOrderList.setVisibility(View.VISIBLE);  
                }
                
              }
              if (!bean.body.isHasNextPage()) {
                mAdapter.setState(3);
              }
            } else if (isNext) {
              // A failed next-page result steps the page back so the next scroll asks for the same
              // page again.
              mParam.curpage--;
            }

          }

        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            mOrderList.onRefreshComplete();
            if (mIsShow) {
              showLoading(false);
            }
            // After a network error, a next-page load steps the page back and re-enables scrolling
            // loads before the error is shown.
            if (isNext) {
              mParam.curpage--;
              mAdapter.setState(0);
            }
            showRefresh();
          }

        }));
  }

  private String getOrderParam() {
    return new Gson().toJson(mParam);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.title_bar_left_menu:
        finish();
        break;
      case R.id.tv_refresh_btn:
        autoRefresh();
        break;

    }
  }

  /**
   * With orders already listed only a network warning is shown; with an empty list the spinner is
   * hidden and the retry button is shown.
   */
  protected void showRefresh() {
    if (mAdapter.getCount() > 0) {
      CmNotification.warnForNetworkDown();
    } else {
      mRefreshCon.setVisibility(View.VISIBLE);
      mIvLoading.setVisibility(View.GONE);
      mRefreshBtnLL.setVisibility(View.VISIBLE);
    }

  }

  public void showLoading(boolean isShow) {
    if (isShow) {
      mIsShow = true;
      mRefreshCon.setVisibility(View.VISIBLE);
      mIvLoading.setVisibility(View.VISIBLE);
      mRefreshBtnLL.setVisibility(View.GONE);
      mIvLoading.clearAnimation();
      mIvLoading.startAnimation(mRotateAnim);
    } else {
      mIsShow = false;
      mIvLoading.clearAnimation();
      mRefreshCon.setVisibility(View.GONE);
      mIvLoading.setVisibility(View.GONE);
      mRefreshBtnLL.setVisibility(View.VISIBLE);
    }
  }
  
  public void autoRefresh() {

    // With orders already listed, the list's own pull-to-refresh state is shown after 500 ms; with
    // an empty list the full-screen spinner is shown and page 1 is loaded directly.
    if (mAdapter.getCount() > 0) {
      mOrderList.postDelayed(new Runnable() {

        @Override
        public void run() {
          mOrderList.setRefreshing(true);
        }
      }, 500);
    } else {
      showLoading(true);
      mParam.curpage = 1;
      loadData(false);
    }
  }
}
