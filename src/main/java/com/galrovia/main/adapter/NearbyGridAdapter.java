/*
 * Shows either a list of areas or a list of categories as grid cells, chosen once by the isArea
 * flag, with an extra "all" cell at position 0. The constructor copies the chosen list into its
 * own Body and puts a blank entry at its head, so list positions match grid positions. Each
 * getView call reads the saved selection from the nearby_adapter preferences and highlights the
 * cell whose position matches it. A tap reports only the tapped position to the onRefreshByFilter
 * listener; the listener decides what to refresh.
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
import com.galrovia.main.utils.WAPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NearbyGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Holds only the list matching IsArea, plus the blank head entry added by setData; if the
	 * constructor gets null data, this stays an empty Body.
	 */
	private CategoryBean.Body mData;
	private ImageLoader imgLoader;
	private DisplayImageOptions mOptions;
	private DisplayImageOptions mAreaOp;
	public CmInterface.onRefreshByFilter mlistener;
	private int mSelected = -1;
	private Context mContext;
	/**
	 * Fixed at construction; it picks the list, the preference key, the position-0 label and icon,
	 * and the image options.
	 */
	private boolean IsArea = false;

	/**
	 * The selected position as decimal text, or empty when nothing is selected; getView re-reads
	 * it on every call.
	 */
	private String lastPosition = "";

	// 经典的ViewHolder模式, 便于回收
	private static class ViewHolder {
		LinearLayout bg;
		TextView tv;
		ImageView iv;
	}

	/**
	 * mContext and IsArea must be set before setData runs, because setData uses both to choose and
	 * read the preference.
	 */
	public NearbyGridAdapter(boolean isArea, Context ctx, CategoryBean.Body data, CmInterface.onRefreshByFilter listener) {
		mInflater = LayoutInflater.from(ctx);
		IsArea = isArea;
		mlistener = listener;
		mContext = ctx;
		imgLoader = ImageLoader.getInstance();
		mData = new CategoryBean.Body();
		setData(data);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.cat_default)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_bg)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象

		mAreaOp = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.zone_default)// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_bg)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_bg)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
	}

	@Override
	public int getCount() {
		// The count includes the blank head entry, so a list of 5 areas gives 6 cells.
		return IsArea ? mData.getAreaCount() : mData.getCatCount();
	}

	@Override
	public Object getItem(int position) {
		return IsArea ? (CmInterface.IViewType) mData.getAreaList().get(position) : (CmInterface.IViewType) mData.getCatList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Both beans start as fresh objects, so each is non-null; only the one for the current
		// mode is replaced by the real item.
		CategoryBean.Body.Area areaBean = new CategoryBean.Body.Area();
		CategoryBean.Body.Cat catBean = new CategoryBean.Body.Cat();
		if(IsArea) {
			areaBean = (CategoryBean.Body.Area) getItem(position);
			// Reading the preference here means a selection saved elsewhere shows after the next
			// redraw, with no call into this adapter.
			lastPosition = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyZoneSelected");
		}else{
			catBean = (CategoryBean.Body.Cat) getItem(position);
			lastPosition = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyCategorySelected");
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.nearby_grid_item,null);
			holder = new ViewHolder();
			holder.bg = (LinearLayout) convertView.findViewById(R.id.ll_item_selected);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position 0 holds the blank head entry, so it gets a fixed label and bundled icon instead
		// of bean data.
		if (IsArea && position == 0) {
			holder.tv.setText("全城");
			holder.iv.setImageResource(R.drawable.area_all);
		} else if (!IsArea && position == 0) {
			holder.tv.setText("全部");
			holder.iv.setImageResource(R.drawable.filter_all);
		} else {
			holder.tv.setText(IsArea ? areaBean.pAreaName : catBean.pCatName);
			imgLoader.displayImage(IsArea ? areaBean.pIconUrl : catBean.pIconUrl, holder.iv, IsArea ? mAreaOp : mOptions);
		}

		// The saved value is compared as text, so "3" highlights cell 3; an empty value highlights
		// no cell.
		if (!lastPosition.isEmpty() && String.valueOf(position).equals(lastPosition)) {
			holder.bg .setBackgroundResource(R.drawable.category_item_selected_sub);
		} else {
			// Clearing the background matters because a recycled view may still carry the
			// highlight from the cell it showed before.
			holder.bg.setBackgroundResource(0);
		}

		final int index = position;
		// A new listener is set on each bind, so a recycled view reports its current position, not
		// the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mlistener != null) {
					mlistener.refresh(index);
				}
			}
		});
		return convertView;
	}

	// 设置数据
	private void setData(CategoryBean.Body data) {
		if (data != null) {
			if (IsArea) {
				mData.setAreaData(data.getAreaList());
				CategoryBean.Body.Area areaBean = new CategoryBean.Body.Area();
				mData.insertInHeadArea(areaBean);
				lastPosition = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyZoneSelected");
			} else {
				mData.setCatData(data.getCatList());
				CategoryBean.Body.Cat catBean = new CategoryBean.Body.Cat();
				mData.insertInHead(catBean);
				lastPosition = WAPreferences.readPreference(mContext, "com.galrovia.main.nearby_adapter", "nearbyCategorySelected");
			}
			notifyDataSetChanged();
		}
	}

}
