/*
 * Shows the child entries of one category as grid cells, with a back cell at position 0 and a cell
 * for the parent category at position 1. The constructor keeps the caller's Cat object and, unless
 * the Cat reports its head entries are already in place, adds two blank entries at its head so
 * that real children start at position 2. Each getView call reads the saved parent name, id,
 * selected parent position and sub-selection from the nearby_adapter preferences. A tap passes the
 * position with the cell's tag id and name to the onFilterClick listener.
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
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.CategoryBean;
import com.galrovia.main.utils.Helper;
import com.galrovia.main.utils.WAPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 二级列表
 */
public class NearbySubGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * After the constructor runs, this is the caller's Cat object itself, so head entries added
	 * here also appear in the caller's list.
	 */
	private CategoryBean.Body.Cat mData;
	private ImageLoader imgLoader;
	private DisplayImageOptions mOptions;
	public CmInterface.onFilterClick mlistener;
	public String mColor;
	private Context mContext;

	// 经典的ViewHolder模式, 便于回收
	private static class ViewHolder {
		LinearLayout bg;
		TextView tv;
		TextView tv_count;
		ImageView iv;
	}

	/**
	 * The highlighted position as text; getView only sets it when the saved sub-selection belongs
	 * to the current parent, otherwise it keeps its earlier value.
	 */
	public String lastPosition = "";

	/**
	 * The ChildInfo list inside data must allow inserts at its head, since setData may add two
	 * entries to it.
	 */
	public NearbySubGridAdapter(Context ctx,
			CategoryBean.Body.Cat data, CmInterface.onFilterClick listener) {
		mInflater = LayoutInflater.from(ctx);
		mlistener = listener;
		mContext = ctx;
		imgLoader = ImageLoader.getInstance();
		mData = new CategoryBean.Body.Cat();
		mData = data;
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_bg)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
		
		
		// The flag check keeps a Cat that already reports its head entries from getting two more.
		if(!mData.isHasInsertHead()){
			setData();
		}
	}

	@Override
	public int getCount() {
		return mData.getCount();
	}

	@Override
	public CategoryBean.Body.Cat.ChildInfo getItem(int position) {
		return (CategoryBean.Body.Cat.ChildInfo) mData.getChildInfoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).pTagId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CategoryBean.Body.Cat.ChildInfo bean = (CategoryBean.Body.Cat.ChildInfo) getItem(position);
		
		// All four values are read on every bind, so changes saved while the grid is shown appear
		// on the next redraw.
		String lastCat_name = WAPreferences
				.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyCategoryName");
		String lastCat_id = WAPreferences
				.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyCategoryId");
		String last_selected = WAPreferences
				.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyCategorySelected");
		String sub_temp = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter",
				"nearbySubCategorySelected");
		// 保存格式为 "子项位置_父项位置"
		 String sub_category = sub_temp.substring(sub_temp.indexOf("_")+1, sub_temp.length());
		// Only a sub-selection saved under the currently selected parent counts: with saved parent
		// "2", "4_2" sets lastPosition to "4", while "4_3" leaves it unchanged.
		if(last_selected.equals(sub_category)){
			sub_category = sub_temp.substring(0, sub_temp.indexOf("_")+0);
			lastPosition =sub_category;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nearby_grid_item_sub,
					null);
			holder = new ViewHolder();
			holder.bg = (LinearLayout) convertView
					.findViewById(R.id.ll_item_selected);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Clearing the count first keeps recycled views at positions 0 and 1 from showing a count
		// left over from a child cell.
		holder.tv_count.setText("");
		// Positions 0 and 1 are the blank head entries, so their text and icons come from a string
		// resource and the saved parent category, not from bean.
		if (position == 0) {
			holder.tv.setText(mContext.getResources().getString(R.string.common_back));
			holder.iv.setImageResource(R.drawable.back_filter_parent);
		} else if (position == 1) {
			holder.tv.setText(lastCat_name);
			// Helper.CatReflect maps the saved parent id to a local image resource for this cell.
			holder.iv.setImageResource(Helper.CatReflect(lastCat_id));
		} else {
			holder.tv.setText(bean.pName);
			holder.tv_count.setText(String.valueOf(bean.pSectionCount));
			imgLoader.displayImage(bean.pIconUrl, holder.iv, mOptions);
		}

		if ( !lastPosition.isEmpty()&& String.valueOf(position).equals(lastPosition)) {
			holder.bg .setBackgroundResource(R.drawable.category_item_selected_sub);
		} else {
			holder.bg.setBackgroundResource(0);
		}
		
		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlistener != null) {
					// At positions 0 and 1, bean is a blank head entry, so the tag id and name
					// passed here are whatever a new ChildInfo holds.
					mlistener.refresh(index, bean.pTagId, bean.pName);
				}
			}
		});
		return convertView;
	}

	// 设置数据
	public void setData() {
		for (int i = 0; i < 2; i++) {
			CategoryBean.Body.Cat.ChildInfo bean = new CategoryBean.Body.Cat.ChildInfo();
			mData.insertInHead(bean);
		}
	}

}
