/*
 * Feeds a grid of filter buttons in one of two modes fixed at construction: areas or categories.
 * setData copies the chosen list and counts into a private FindBean.Body, and in category mode
 * adds a placeholder entry so position 0 becomes a fixed "最热" button. getView binds each cell from
 * that copy, loading remote icons through ImageLoader, and each click reports the cell's position
 * to the refresh listener.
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
import com.galrovia.main.drivers.CmInterface;
import com.galrovia.main.pojo.FindBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 主页发现栏目按钮
 */
public class FindGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private FindBean.Body mData;
	public CmInterface.onRefreshByFilter mlistener;
	private Context mContext;
	private boolean IsArea = false;
	private DisplayImageOptions mOptions;
	private ImageLoader imgLoader;

	public FindGridAdapter(boolean isArea, Context ctx, CmInterface.onRefreshByFilter listener) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		this.mlistener = listener;
		this.IsArea = isArea;
		imgLoader = ImageLoader.getInstance();
		mData = new FindBean.Body();
		// Runs after IsArea is set, since setData picks which list to copy from it.
		setData(FindBean.getInstance());

		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		// Counts come from the stored count fields, not the list sizes, so the counts setData
		// writes must match the lists it stores.
		return IsArea ? mData.pAreaCount : mData.pCatCount;
	}

	@Override
	public Object getItem(int position) {
		return IsArea ? mData.getAreaList().get(position) : mData.getCatList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		FindBean.Body.Area bean = new FindBean.Body.Area();
		FindBean.Body.Cat bean1 = new FindBean.Body.Cat();
		if (IsArea) {
			bean = (FindBean.Body.Area) getItem(position);
		} else {
			bean1 = (FindBean.Body.Cat) getItem(position);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_grid_item, null);

			holder = new ViewHolder();

			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_item_count);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 分类列表的首项固定为"最热"
		if (!IsArea && position == 0) {
			holder.tv.setText("最热");
			holder.iv.setImageResource(R.drawable.nearby_fitler_hot);
			holder.count.setText(mData.pSectionCount+"");
		} else {
			// Clears any icon left on a recycled cell before the new load starts, so the old
			// picture is not shown while the new one arrives.
			holder.iv.setImageResource(0);
			holder.tv.setText(IsArea?bean.pAreaName:bean1.pCatName);
			imgLoader.displayImage(IsArea?bean.pIconUrl:bean1.pIconUrl, holder.iv, mOptions);
			holder.count.setText(IsArea?bean.pSectionCount+"":bean1.pSectionCount+"");
		}

		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mlistener != null)
					mlistener.refresh(index);
			}
		});

		return convertView;
	}

	public void setData(FindBean.Body bean) {
		if (IsArea) {
			this.mData.setAreaData(bean.getAreaList());
			this.mData.pAreaCount = bean.pAreaCount;
		} else {
			this.mData.setCatData(bean.getCatList());
			FindBean.Body.Cat cat = new FindBean.Body.Cat();
			this.mData.insertInHead(cat);
			// One more than the source count for the placeholder: with 5 categories getCount
			// returns 6, and position 0 is drawn as the 最热 button whatever entry sits there.
			this.mData.pCatCount = bean.pCatCount + 1;
		}
		this.mData.pSectionCount = bean.pSectionCount;
	}

	private static class ViewHolder {
		TextView tv;
		TextView count;
		ImageView iv;
	}
}
