package com.galrovia.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovia.main.R;
import com.galrovia.main.pojo.ImageFloder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册文件夹列表：首张图、文件夹名、图片数，当前文件夹打勾。
 */
public class FolderAdapter extends BaseAdapter {

	private List<ImageFloder> mData;
	private LayoutInflater mInflater;
	/**
	 * Index of the checked row; it starts at the first folder.
	 */
	private int mCheck = 0;

	public FolderAdapter(List<ImageFloder> data, Context ctx) {
		mData = data;
		mInflater = LayoutInflater.from(ctx);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.multi_gallery_folder_item, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_folder_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_folder_count);
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_folder_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageFloder floder = mData.get(position);
		ImageLoader.getInstance().displayImage("file://" + floder.getFirstImagePath(), holder.iv_image);
		// Drops the first character of the name. A name of length zero would make substring throw.
		holder.tv_name.setText(floder.getName().substring(1));
		// For example, 12 images show as 12张.
		holder.tv_count.setText(floder.getCount() + "张");
		// INVISIBLE keeps the mark's space, so rows line up whether they are checked or not.
		holder.iv_check.setVisibility(position == mCheck ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_image;
		public TextView tv_name;
		public TextView tv_count;
		public ImageView iv_check;
	}

	public void setCheck(int position) {
		mCheck = position;
		// Redraws the rows so the mark leaves the old row and appears on the new one.
		notifyDataSetChanged();
	}

	public ImageFloder getCurrentFloder() {
		// Precondition: the list has an item at the checked index. With an empty list this call
		// throws.
		return mData.get(mCheck);
	}
}
