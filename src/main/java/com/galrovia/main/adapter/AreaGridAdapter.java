/*
 * Keeps its own copy of the tags. setData fills it and insertHead adds at the front, and each of
 * them notifies the grid. getView binds a tag's name and section count into a recycled cell
 * holder.
 */
package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.Tag;

import java.util.ArrayList;

/**
 * 区域（商圈）网格，每格一个区域标签；showCount 为 true 时同时显示区域内的数量。
 */
public class AreaGridAdapter extends BaseAdapter {

	private ArrayList<Tag> mData = new ArrayList<Tag>();
	/**
	 * Protected so that SearchTagAdapter can inflate its own rows.
	 */
	protected LayoutInflater mInflater;
	private boolean mShowCount;

	public AreaGridAdapter(Context ctx, boolean showCount) {
		mInflater = LayoutInflater.from(ctx);
		mShowCount = showCount;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses SearchSuggestAdapter's two-text holder, with its fields filled from this layout's
		// ids.
		SearchSuggestAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.area_grid_item, null);
			holder = new SearchSuggestAdapter.ViewHolder();
			holder.tv_item1 = (TextView) convertView.findViewById(R.id.tv_area_name);
			holder.tv_item2 = (TextView) convertView.findViewById(R.id.tv_area_count);
			convertView.setTag(holder);
		} else {
			holder = (SearchSuggestAdapter.ViewHolder) convertView.getTag();
		}
		Tag tag = mData.get(position);
		holder.tv_item1.setText(tag.pTagName);
		holder.tv_item2.setText(String.valueOf(tag.pSectionCount));
		// The count text is always set; it is only hidden when showCount is false.
		holder.tv_item2.setVisibility(mShowCount ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setData(ArrayList<Tag> data) {
		mData.clear();
		// A null list simply empties the grid.
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	/** 在最前面加一项（如“全城”） */
	public void insertHead(Tag tag) {
		// Every other tag moves down one place, so positions and the position-based ids change.
		mData.add(0, tag);
		notifyDataSetChanged();
	}
}
