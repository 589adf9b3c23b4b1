/*
 * Renders order rows with the goods title, brand, thumbnail, price times quantity, fulfilment
 * type, city and order time, plus a colored status label. Orders come in through append and are
 * removed only by clear. getView recomputes the summary margins from the row position so the first
 * and last rows get outer spacing, and getPayStatus maps the order status and goods type to the
 * label text and color.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.CityManager;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.Order;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.SizeFactory;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
    private ArrayList<Order> mData;
    private LayoutInflater mInflater;
    /**
     * Starts as UN_COLLECTED; it is only stored and returned, and setState also redraws.
     */
    private int state = UN_COLLECTED;
    public static final int UN_COLLECTED = 0;
    public static final int COLLECTED = 1;
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_FOOTER = 1;

    public OrderListAdapter(Context cx) {
        mData = new ArrayList<Order>();
        mInflater = LayoutInflater.from(cx);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        Order item = (Order) getItem(position);
        ViewHolder vh;
        if (view == null) {
            view = mInflater.inflate(R.layout.order_list_adapter, null);
            vh = new ViewHolder();
            vh.summarize = (LinearLayout) view.findViewById(R.id.ll_order_summarize);

            vh.name = (TextView) view.findViewById(R.id.tv_order_goodsname);
            vh.grand = (TextView) view.findViewById(R.id.tv_order_grand);

            vh.icon = (ImageView) view.findViewById(R.id.iv_order_thumbnail);
            vh.price = (TextView) view.findViewById(R.id.tv_order_price);


            vh.type = (TextView) view.findViewById(R.id.tv_order_type);
            vh.createTime = (TextView) view.findViewById(R.id.tv_order_create_time);

            vh.state = (TextView) view.findViewById(R.id.tv_order_state);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Margins are 7dp in pixels: row 0 gets top, left and right, the last row gets bottom,
        // left and right, and middle rows only the sides. With a single order, position 0 matches
        // first, so it gets no bottom margin.
        int leftRightTopButtom = SizeFactory.dp2px(7);
        // New FrameLayout params are built on every bind, so a recycled row never keeps the
        // margins of its previous position; these params take effect only if the summary view's
        // parent is a FrameLayout.
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (position == 0) {
            layoutParam.setMargins(leftRightTopButtom, leftRightTopButtom, leftRightTopButtom, 0);
        } else if (position == getCount() - 1) {
            layoutParam.setMargins(leftRightTopButtom, 0, leftRightTopButtom, leftRightTopButtom);
        } else {
            layoutParam.setMargins(leftRightTopButtom, 0, leftRightTopButtom, 0);
        }
        vh.summarize.setLayoutParams(layoutParam);

        vh.name.setText(item.pGoodsInfo.pTitle);
        vh.grand.setText(item.pGoodsInfo.pBrandName);

        // Shows the price converted by Helper.d2i, then the text 元x and the buy count.
        vh.price.setText(Helper.d2i(item.pGoodsInfo.pPrice) + "元x"+item.pBuyNumber);

        // A goods type of 1 shows the in-store label; any other value shows the home-delivery
        // label.
        vh.type.setText(item.pGoodsInfo.pType == 1 ? "到店消费" : "送货到家");

        // The city id is turned into a name by CityManager.reflectC2N and joined with the
        // formatted creation time.
        vh.createTime.setText(CityManager.reflectC2N(item.pGoodsInfo.pCityId) + " · 下单时间：" + Helper.timeFormat(item.pCreateTime));
        getPayStatus(vh.state, item);

        UILManager.displayImage(item.pGoodsInfo.getFirstPic(), vh.icon);

        return view;
    }

    /**
     * The gray color is set first so a recycled label drops the previous row's color; only the
     * cases below override it. Statuses 1 to 3 depend on the goods type, and a type other than 1
     * or 2, or a status outside 0 to 5, leaves the label empty.
     */
    private void getPayStatus(TextView state, Order item) {
        String relStatus = "";
        state.setTextColor(Color.parseColor("#b4b4b4"));

        /*
         * ORDER_STATUS_WAIT=0 待付款
		 * ORDER_STATUS_FINISH_PAY=1 已付款，优惠券可使用
		 * ORDER_STATUS_USEED=2 优惠券已经使用
		 * ORDER_STATUS_EXPIRE=3 优惠券过期
		 * ORDER_STATUS_GET_BACK = 4 已退还
		 * ORDER_STATUS_CLOSE=5 已关闭
		 * */

        //   pType=1 到店消费的 ； pType=2 商城购买的
        switch (item.pOrderStatus) {
            // Unpaid orders are the only status drawn in the orange-red color.
            case 0:
                relStatus = "未付款";
                //#ff6238
                state.setTextColor(Color.parseColor("#ff6238"));
                break;
            case 1:
                if (item.pGoodsInfo.pType == 1) {
                    relStatus = "可使用";
                } else if(item.pGoodsInfo.pType == 2){
                    relStatus = "未发货";
                }
                state.setTextColor(Color.parseColor("#00C6B4"));//#00C6B4
                break;
            case 2:
                if (item.pGoodsInfo.pType == 1) {
                    relStatus = "已使用";
                    state.setTextColor(Color.parseColor("#b4b4b4"));//#b4b4b4
                } else if(item.pGoodsInfo.pType == 2){
                    relStatus = "配送中";
                    state.setTextColor(Color.parseColor("#00C6B4"));
                }
                break;
            case 3:
                if (item.pGoodsInfo.pType == 1) {
                    relStatus = "已过期";
                } else if(item.pGoodsInfo.pType == 2){
                    relStatus = "已收货";
                }
                break;
            case 4:
                relStatus = "已退款";
                break;
            case 5:
                relStatus = "已关闭";
                break;
        }
        state.setText(relStatus);
    }

    // clear all listView item
    public void clear() {
        // Empties the list without notifying; follow it with append or a notify call.
        mData.clear();
    }

    // append listView item
    public void append(ArrayList<Order> data) {
        // Adds the orders after the existing rows and redraws; the given list must not be null.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public int getState() {
        return state;
    }

    /**
     * Stores the value and redraws every row.
     */
    public void setState(int newState) {
        state = newState;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView icon;

        TextView name;
        TextView grand;

        TextView price;
        TextView type;

        TextView createTime;
        TextView state;

        LinearLayout summarize;
    }
}
