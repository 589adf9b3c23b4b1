/*
 * Lists the filter groups for the nearby screen, with one row highlighted. The highlighted row
 * gets the selected icon from Helper.getFilterPic, white text and a visible indicator. Every other
 * row gets the normal icon, filter_count-coloured text and a hidden indicator. setSelectedPosition
 * moves the highlight and redraws. The list passed to the constructor is held by reference, so
 * count and items follow any later changes to it.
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
import com.galrovia.main.pojo.TagGroup;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.LogUtils;

import java.util.List;

/**
 * 附近 分组  筛选项 适配器
 * 
 */
public class NearbyGroupAdapter extends BaseAdapter {

	private Context mContext;
	
	private List<TagGroup> mData;
	
	/**
	 * Starts at 0, so the first group is highlighted until another position is set.
	 */
	private int selectedPosition = 0;// 选中的位置
	
	/**
	 * 设置选中的POSITION
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		// A position that matches no row, such as -1, leaves every row unhighlighted.
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public NearbyGroupAdapter(Context context, List<TagGroup> mData) {
		mContext = context;
		this.mData = mData;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtils.d("getview");
		TagGroup bean = (TagGroup) getItem(position);
		final SectionHolder holder;
		if (null == convertView) {
			holder = new SectionHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.nearby_filter_group_item, null);
			holder.bg = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_item_name);
			holder.indicator = (ImageView) convertView.findViewById(R.id.iv_item_indicator);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}

		// Both branches set the icon, text colour and indicator, because a recycled row may still
		// carry the other state.
		if (selectedPosition == position) {
			holder.bg.setImageResource(Helper.getFilterPic(bean.pGroupId, true));
			holder.indicator.setVisibility(View.VISIBLE);
			holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.bg.setImageResource(Helper.getFilterPic(bean.pGroupId, false));
			holder.name.setTextColor(mContext.getResources().getColor(R.color.filter_count));
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		holder.name.setText(bean.pGroupName);
		return convertView;
	}

	@Override
	public int getCount() {
		return mData.size();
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
		ImageView bg, indicator;
		TextView name;
	}

}
