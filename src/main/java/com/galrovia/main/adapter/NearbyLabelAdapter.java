/*
 * Lists filter tags. Each row has a coloured oval dot, the tag name, and a second line built from
 * the section count and description. When mFlag equals "nearBy" the nearby row layout is used; any
 * other value, including null, uses the search layout, and binding is the same in both cases.
 * getCount reads mCount, which is set in the constructor, refreshed by append and zeroed by clear.
 * Changes made to the list by other means are therefore not reflected in the row count.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Tag;
import com.galrovia.main.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近 筛选项 详情标签 适配器
 * 
 */
public class NearbyLabelAdapter extends BaseAdapter {

	private Context mContext;

	private List<Tag> mData;

	private String mFlag;
	
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
		notifyDataSetChanged();
	}

	/**
	 * Only stored and returned here; setting it triggers a redraw.
	 */
	private int state;

	/**
	 * Cached size of mData, returned by getCount.
	 */
	private int mCount;

	public NearbyLabelAdapter(Context context, List<Tag> data, String flag) {
		mContext = context;
		// A null list is replaced by an empty one, so getCount and append still work.
		if (data == null) {
			mData = new ArrayList<Tag>();
		} else {
			mData = data;
		}
		mFlag = flag;
		mCount = mData.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.d("getview");

		if ("nearBy".equals(mFlag)) {
			Tag bean = (Tag) getItem(position);
			final SectionHolder holder;
			if (null == convertView) {
				holder = new SectionHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.nearby_filter_label_item, null);
				holder.color = (ImageView) convertView
						.findViewById(R.id.civ_filter_label_color);
				holder.item1 = (TextView) convertView.findViewById(R.id.tv_item1);
				holder.item2 = (TextView) convertView.findViewById(R.id.tv_item2);
				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			// A new oval drawable filled with the tag's colour is made on each bind and used as
			// the dot's background.
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.OVAL);
			gd.setColor(bean.getColor());
			holder.color.setBackground(gd);
			holder.item1.setText(bean.pTagName);
			holder.item2.setText(bean.pSectionCount + bean.pDescrible);
		} else {
			Tag bean = (Tag) getItem(position);
			final SectionHolder holder;
			if (null == convertView) {
				holder = new SectionHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_filter_label_item, null);
				holder.color = (ImageView) convertView
						.findViewById(R.id.civ_filter_label_color);
				holder.item1 = (TextView) convertView.findViewById(R.id.tv_item1);
				holder.item2 = (TextView) convertView.findViewById(R.id.tv_item2);
				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.OVAL);
			gd.setColor(bean.getColor());
			holder.color.setBackground(gd);
			holder.item1.setText(bean.pTagName);
			holder.item2.setText(bean.pSectionCount + bean.pDescrible);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		LogUtils.d("getitem");
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		LogUtils.d("getitemid" + position);
		return position;
	}

	private static class SectionHolder {
		ImageView color;
		TextView item1;
		TextView item2;
	}

	/**
	 * Empties the list and zeroes the count but does not notify the list; a later append or caller
	 * action triggers the redraw.
	 */
	public void clear() {
		mData.clear();
		mCount = 0;
	}

	/**
	 * Adds to the held list, which is the caller's own list if one was passed to the constructor,
	 * then refreshes the count and the view.
	 */
	public void append(List<Tag> list) {
		mData.addAll(list);
		mCount = mData.size();
		notifyDataSetChanged();
	}

}
