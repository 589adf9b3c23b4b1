/*
 * Feeds the second-level grid for one category, working on the caller's FindBean.Body.Cat
 * directly. The constructor puts an empty ChildInfo at the head of that category's child list, so
 * position 0 stands for the parent category itself and later positions for its children. Every
 * click reports the cell position to the refresh listener.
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
import com.galrovia.main.utils.Helper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 二级发现栏目按钮
 */
public class FindSubGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private FindBean.Body.Cat mData;
	private CmInterface.onRefreshByFilter mListener;
	private DisplayImageOptions mOptions;
	private Context mContext;
	private ImageLoader imgLoader;

	public FindSubGridAdapter(Context ctx, FindBean.Body.Cat data, CmInterface.onRefreshByFilter listener) {
		mInflater = LayoutInflater.from(ctx);
		mData = new FindBean.Body.Cat();
		this.mData = data;
		// The isHasInsertHead check keeps the placeholder from being added twice when another
		// adapter is built over the same Cat object, since the insertion changes the caller's
		// object.
		if (!mData.isHasInsertHead()) {
			this.mData.insertInHead(new FindBean.Body.Cat.ChildInfo());
		}
		this.mListener = listener;
		mContext = ctx;
		imgLoader = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_bg)
				.showImageOnFail(R.drawable.default_bg).cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mData.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mData.getChildInfoList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FindBean.Body.Cat.ChildInfo bean = (FindBean.Body.Cat.ChildInfo) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_grid_item_sub, null);

			holder = new ViewHolder();

			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_item_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 首项显示父分类本身
		if (position == 0) {
			holder.tv.setText(mData.pCatName);
			holder.iv.setImageResource(Helper.CatReflect(mData.pCatId + ""));
			holder.tv_count.setText(mData.pSectionCount+"");
		} else {
			holder.tv.setText(bean.pName);
			// Child icons load from their URL; an empty URL or a failed load shows the default
			// background.
			imgLoader.displayImage(bean.pIconUrl, holder.iv, mOptions);
			holder.tv_count.setText(bean.pSectionCount+"");
		}
		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.refresh(index);

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		TextView tv;
		ImageView iv;
		TextView tv_count;
	}

}
