/*
 * Shows city names in one of two row layouts, chosen once by the constructor flag. With the flag
 * set, the first row gets an up arrow and the highlight colour. Without it, the row whose name
 * equals the selected city name is highlighted. In both modes the divider is hidden on the last
 * row. append replaces the whole list and setCityName changes the highlighted name; both redraw.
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

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Fixed at construction. Every row of one adapter therefore uses the same layout, and a
	 * recycled view's tag always holds a holder that matches it.
	 */
	private boolean mFlag;
	/**
	 * Compared with each name in the second mode only. If it is null, no name is equal to it, so
	 * no row is highlighted.
	 */
	private String mSelectCityName;


	private List<String> mData = new ArrayList<String>();



	public CityAdapter(Context context, boolean flag, String selectCityName) {
		this.mContext = context;
		this.mFlag = flag;
		this.mSelectCityName = selectCityName;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int index) {
		return mData.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View contentView, ViewGroup parent) {

		View view = contentView;
		ViewHolder vh;
		if (mFlag) {
			String city_name = mData.get(index);

			if (null == view) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_collect_city_item, null);
				vh = new ViewHolder();
				vh.tv_name = (TextView) view.findViewById(R.id.tv_city_name);
				vh.tv_line = (TextView) view.findViewById(R.id.tv_line);
				vh.iv_up = (ImageView) view.findViewById(R.id.iv_city_up);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

			// Visibility and colour are set in both branches. A recycled view that once showed row
			// 0 would otherwise keep its arrow and highlight.
			if (index != 0) {
				vh.iv_up.setVisibility(View.GONE);
				vh.tv_name.setTextColor(mContext.getResources().getColor(R.color.common_text));
			} else {
				vh.iv_up.setVisibility(View.VISIBLE);
				vh.tv_name.setTextColor(mContext.getResources().getColor(R.color.app_base));
			}

			int size = mData.size();
			// For example, with 3 cities max is 2, so only the row at index 2 hides its divider
			// line.
			int max = size - 1;
			if (max >= 0 && index == max) {
				vh.tv_line.setVisibility(View.GONE);
			} else {
				vh.tv_line.setVisibility(View.VISIBLE);
			}

			vh.tv_name.setText(city_name);

		} else {

			String city_name = mData.get(index);

			if (null == view) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_index_city_item, null);
				vh = new ViewHolder();
				vh.tv_name = (TextView) view.findViewById(R.id.tv_city_name);
				vh.tv_line = (TextView) view.findViewById(R.id.tv_line);
				vh.iv_up = (ImageView) view.findViewById(R.id.iv_city_up);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}

            int size = mData.size();
            int max = size - 1;
            if (max >= 0 && index == max) {
                vh.tv_line.setVisibility(View.GONE);
            } else {
                vh.tv_line.setVisibility(View.VISIBLE);
            }

			// The text colour is reset for non-matching names so that recycled rows lose an old
			// highlight.
			if (city_name.equals(mSelectCityName)) {
				vh.tv_name.setTextColor(mContext.getResources().getColor(R.color.app_base));
			} else {
				vh.tv_name.setTextColor(mContext.getResources().getColor(R.color.common_text));
			}
			vh.tv_name.setText(city_name);
		}

		return view;
	}
	
	public void append(List<String> list) {
		// The list is cleared first, so it ends up holding exactly the given items in their order.
		// add(i, ...) always has i equal to the current size, so each call appends.
		mData.clear();
		for (int i = 0; i < list.size(); i++) {
			mData.add(i, list.get(i));
		}
		this.notifyDataSetChanged();
	}

	public void setCityName(String city_name) {
		// Only the highlight changes; the city list stays as it is.
		this.mSelectCityName = city_name;
		this.notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_line;
		ImageView iv_up;
	}

}
