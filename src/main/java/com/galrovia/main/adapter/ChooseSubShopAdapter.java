/*
 * Feeds a list view with Poi rows and marks one position with a check icon. setData replaces the
 * rows and redraws. Insert puts an item at the front, and setIndex moves the marked position.
 * getView compares that position with each row as it binds it. Each row's child views are found
 * once and kept in a holder stored in the view's tag.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Poi;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubShopAdapter extends BaseAdapter {

	private List<Poi> mRmds;
	private LayoutInflater mInflater;
	/**
	 * The position whose row shows the check icon. It starts at 0, so the first row is marked
	 * until setIndex changes it. Each getView call reads it, so a new value shows once the rows
	 * are rebound.
	 */
	public int selectIndex = 0;
	

	public ChooseSubShopAdapter(Context context) {
		mRmds = new ArrayList<Poi>();
		mInflater = LayoutInflater.from(context);
	}
	public void setIndex(int index){
		selectIndex =index;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered. The holder goes into the tag so
		// later calls skip the findViewById lookups.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.shop_info_list, parent,
					false);
			holder = new ViewHolder();
			holder.tv_item1 =(TextView)convertView.findViewById(R.id.tv_item1);
			holder.tv_item3 =(TextView)convertView.findViewById(R.id.tv_item3);
			holder.tv_item2 =(TextView)convertView.findViewById(R.id.tv_item2);
			holder.ll_common_con =(LinearLayout)convertView.findViewById(R.id.ll_common_con);
			holder.iv =(ImageView)convertView.findViewById(R.id.iv_item_icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(mRmds.get(position));
		// Both branches set the icon. Resource 0 clears it, so a recycled view that last showed
		// the marked row does not keep its check.
		if(selectIndex==position){
			holder.iv.setImageResource(R.drawable.choose_poi_icon);
		}else {
			holder.iv.setImageResource(0);
		}
		return convertView;
	}

	public void Insert(Poi item) {
		// Index 0 puts the new item on top and shifts every existing position up by one. For
		// example, the item at 0 moves to 1, while selectIndex still points at position 0.
		mRmds.add(0,item);
	}
	
	/**
	 * Empties the list held so far, then copies the caller's items into it, so the caller's list
	 * is never emptied and the same list can be passed again.
	 */
	public void setData(ArrayList<Poi> pPoiList){
		mRmds.clear();
		mRmds.addAll(pPoiList);
		notifyDataSetChanged();
	}

	private static class ViewHolder {

		TextView tv_item1;
		TextView tv_item2;
		TextView tv_item3;
		LinearLayout ll_common_con;
		ImageView iv;

		public void bindData(Poi poi) {

			// A null Poi leaves the row's views as the previous binding left them.
			if (poi != null) {
				// pId -1 selects a one-line row showing only the name in tv_item2. Any other id
				// shows the name and address block. Each branch sets both visibilities because
				// holders are reused across rows of either kind.
				if(poi.pId!=-1)
				{
					ll_common_con.setVisibility(View.VISIBLE);
					tv_item2.setVisibility(View.GONE);
					tv_item1.setText(poi.pName);
					tv_item3.setText(poi.pAddress);
				} else {
					ll_common_con.setVisibility(View.GONE);
					tv_item2.setVisibility(View.VISIBLE);
					tv_item2.setText(poi.pName);
				}
			}
		}
	}


}
