/*
 * Lists a shop's details, one row per ShopInfo, with an icon and up to three text lines. Each
 * row's layout depends on the item's type. The list comes from the constructor or setData and is
 * kept by reference, so the caller's list is the data. A separator line shows under every row
 * except the last.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.manager.UILManager;
import com.galrovia.main.pojo.ShopInfo;
import com.galrovia.main.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/*
 *@Description 专门为商家信息上的adapter,显示icon, text
 */
public class ShopInfoListAdapter extends BaseAdapter{
    /**
     * Starts empty, so the one-argument constructor gives a list with no rows until setData.
     */
    private List<ShopInfo> mRmds = new ArrayList<ShopInfo>();
    private LayoutInflater mInflater;
    public ShopInfoListAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    public ShopInfoListAdapter(Context ctx, List<ShopInfo> rmds) {
        mInflater = LayoutInflater.from(ctx);
        // Keeps the caller's list itself; changes to it show after the next notifyDataSetChanged.
        mRmds = rmds;
    }
    
    @Override
    public int getCount() {
        return mRmds.size();
    }

    @Override
    public Object getItem(int position) {
        return mRmds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Lets callers branch on a row's type, for example when a row is clicked.
     */
    public ShopInfo.TYPE getDataType(int position) {
        return ((ShopInfo) getItem(position)).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ShopInfo bean = (ShopInfo) getItem(position);
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.detail_shop_info_list, null);
            holder = new ViewHolder();
            holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_item1);
            holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_item2);
            holder.tv_item3 = (TextView) convertView.findViewById(R.id.tv_item3);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // The separator is not in the holder, so it is looked up on each bind. Both branches set
        // it, because a recycled last row would otherwise keep it hidden.
        if(position == getCount() - 1){
            convertView.findViewById(R.id.v_detail_map_seperator).setVisibility(View.INVISIBLE);
        }else{
            convertView.findViewById(R.id.v_detail_map_seperator).setVisibility(View.VISIBLE);
        }
        // The only three-line row: title, then distance from Helper.transDistance, then address,
        // with a local map icon.
        if(bean.getType() == ShopInfo.TYPE.LOCATION){
            holder.tv_item2.setVisibility(View.VISIBLE);
            holder.tv_item3.setVisibility(View.VISIBLE);
            holder.tv_item1.setText(bean.getTitle());
            holder.tv_item3.setText(bean.getAddress());
            holder.tv_item2.setText(Helper.transDistance(bean.getDistance()));
            holder.iv.setImageResource(R.drawable.rec_detail_map_loc);
        }else if(bean.getType() == ShopInfo.TYPE.TELEPHONE){
            holder.tv_item1.setText(Helper.splitbysharp(bean.getTitle()));
            holder.tv_item2.setVisibility(View.VISIBLE);
            holder.tv_item2.setText("");
            holder.tv_item3.setVisibility(View.GONE);
            holder.iv.setImageResource(R.drawable.rec_detail_map_phone);
        }else if(bean.getType() == ShopInfo.TYPE.TIME){
            holder.tv_item2.setVisibility(View.GONE);
            holder.tv_item3.setVisibility(View.GONE);
            holder.tv_item1.setText("" + Helper.splitbysharp(bean.getTitle()));
            holder.iv.setImageResource(R.drawable.rec_detail_map_time);
        }else if(bean.getType() == ShopInfo.TYPE.STR){
            holder.tv_item2.setVisibility(View.GONE);
            holder.tv_item3.setVisibility(View.GONE);
            holder.tv_item1.setText("" + Helper.splitbysharp(bean.getTitle()));
            UILManager.displayImage(bean.getInfoIcon(), holder.iv);
        }else if(bean.getType() == ShopInfo.TYPE.NET_ICON){
            holder.tv_item1.setText(Helper.splitbysharp(bean.getTitle()));
            holder.tv_item2.setVisibility(View.VISIBLE);
            holder.tv_item2.setText("");
            holder.tv_item3.setVisibility(View.GONE);
            UILManager.displayImage(bean.getInfoIcon(), holder.iv);
        }else{
            // Only the title is set; the icon and the other lines keep whatever the recycled view
            // showed last.
            holder.tv_item1.setText("" + Helper.splitbysharp(bean.getTitle()));
        }
        return convertView;
    }
    
    
    private static class ViewHolder{
        TextView tv_item1;
        TextView tv_item2;
        TextView tv_item3;
        ImageView iv;
    }
    /**
     * Swaps in the caller's list by reference and redraws.
     */
    public void setData(List<ShopInfo> rmds){
        this.mRmds = rmds;
        notifyDataSetChanged();
    }
}
